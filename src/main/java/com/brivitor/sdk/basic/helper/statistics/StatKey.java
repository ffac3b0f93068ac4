/*
 * Fixed string keys for statistics events: request and parse errors, page names, clicks on the
 * login and register screens, and the user-apps upload. Several values do not match their constant
 * names, so when tracing an event, look a key up by its value.
 */
package com.brivitor.sdk.basic.helper.statistics;

public class StatKey {

    public static final String ONE_LOGIN_REQUEST_ERROR = "OneLoginRequestError";
    public static final String DATA_JSON_ERROR = "HSZRequestDataPaser";

    public static final String PAGE_REGISTER_ACTIVITY = "RegisterActivity";
    public static final String PAGE_LOGIN_FRAGMENT = "loginFragment";
    public static final String PAGE_ONE_LOGIN_ACTIVITY = "OneLoginActivity";
    public static final String CLICK_LOGIN_REGISTER = "click_login_register";
    public static final String CLICK_LOGIN_USER_AGREEMENT = "click_login_user_agreement";
    public static final String CLICK_LOGIN_PRIVATE_POLICY = "click_login_private_policy";
    public static final String CLICK_QQ = "click_qq";
    public static final String CLICK_WE_CHAT = "click_weixin";
    public static final String CLICK_RED_FINGER = "click_red_finger";
    public static final String CLICK_BAIDU = "click_baidu";
    /**
     * The value reads reset_pwd while the name says FORGET_PWD; anything matching on the string
     * must use the value.
     */
    public static final String CLICK_LOGIN_FORGET_PWD = "click_login_reset_pwd";
    public static final String CLICK_REGISTER_NEXT = "click_register_next";
    public static final String UP_USER_APPS = "userApps";

}

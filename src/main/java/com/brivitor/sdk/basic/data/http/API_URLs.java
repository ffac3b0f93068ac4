/*
 * Holds the request paths as string constants. Request builders pass them to url(), and
 * OkHttpInitializer joins some of them onto host addresses to choose which URLs get a sign key and
 * which skip global parameters.
 */
package com.brivitor.sdk.basic.data.http;

/**
 * Describe:保存所有的 URL
 */

public class API_URLs {
     public static final String VERIFY_CODE_STYLE = "/hsz/oauth/get/verifyCodeStyle";
     public static final String GET_ONE_LOGIN_CONFIG = "hsz/market/get/oneLogin";
     /**
      * AccountApi.authCode sends this with a userName query.
      */
     public static final String AUTH_CODE = "/hsz/oauth/get/authCode";
     public static final String SEND_SMS = "/hsz/sms/post/send";
     public static final String URL_VERIFY_IMAGE = "/hsz/resource/get/imageCode";
     public static final String THIRD_PART_AUTH_LOGIN = "/hsz/platform/post/authorize";
     /**
      * OkHttpInitializer prefixes this path, GET_USER_INFO and REFRESH_TOKEN with
      * AppBuildConfig.HOST_ADDRESS and registers the results with the interceptor for the sign
      * key.
      */
     public static final String GET_ACCESS_TOKEN = "/hsz/platform/post/token";
     public static final String GET_USER_INFO = "/hsz/platform/post/getUserInfo";
     public static final String REFRESH_TOKEN = "/hsz/platform/get/refreshToken";
     public static final String CHECK_UPDATE_ACCOUNT_SYNC = "/hsz/pad/post/checkUpdateAccountSync";

     public static final String CHECK_LOGIN = "/hsz/oauth/post/checkLogin";
     public static final String CHECK_ACCOUNT_SYNC_STATUS = "/hsz/oauth/post/checkAccountSyncStatus";

    /**数据统计*/
     public static final String GATHER_CONTROL_FAIL = "/gatherControlFail.json";
     public static final String GATHER_REQUEST_FAIL = "/gatherRequestFail.json";
     public static final String REGISTER = "/hsz/oauth/post/signUp";
     public static final String RESET_PASSWORD_RS = "/fingerlogin/user/resetPasswordRs.html";

    /**分析数据收集接口*/
    public static final String GATHER_COLLECT = "/bd-collector/deme/collect.html";
}

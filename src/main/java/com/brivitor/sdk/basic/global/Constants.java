/*
 * Holds two fixed strings used to configure third-party sign-in; the private constructor keeps the
 * class from being instantiated.
 */
package com.brivitor.sdk.basic.global;

/**
 * 第三方登录配置
 */
public final class Constants {
    /**
     * 微信 AppId
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * 百度登录回调地址
     */
    public static final String BAIDU_LOGIN_REDIRECTURL = "YOUR_BAIDU_LOGIN_REDIRECT_URL";

    private Constants() {
    }
}

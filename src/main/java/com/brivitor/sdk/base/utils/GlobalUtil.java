/*
 * Mutable static switches for three login entry points; only the first starts enabled.
 */
package com.brivitor.sdk.base.utils;

public class GlobalUtil {
    // 是否显示QQ登录入口
    public static boolean isShowQQLogin = true;
    // 是否显示微信登录入口
    public static boolean isShowWxLogin = false;
    // 是否显示百度登录入口
    public static boolean isShowBaiduLogin = false;
}

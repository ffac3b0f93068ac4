/*
 * Process-wide static settings: the identifiers, version, device flag and three host addresses are
 * mutable and start empty, 0 or false until startup fills them, while three credential strings are
 * compile-time constants.
 */
package com.brivitor.sdk.basic;

/**
 * SDK 构建配置。APPLICATION_ID、CHANNEL_ID、版本和主机地址由 BriviTorSdk.init 填入；
 * 主机地址取自宿主应用的字符串资源 server_url。
 */
public final class AppBuildConfig {
    public static String APPLICATION_ID = "";
    public static String CHANNEL_ID = "";
    public static int VERSION_CODE;
    public static String VERSION_NAME = "";
    /**
     * 是否云手机设备
     */
    public static boolean IS_RED_FINGER_DEVICE;

    /**
     * 账号服务地址
     */
    public static String HOST_ADDRESS = "";
    /**
     * 统计地址
     */
    public static String STATISTICS_HOST = "";
    /**
     * 上报地址
     */
    public static String REPORT_HOST = "";

    /**
     * These three are final and cannot change at runtime, unlike the fields above.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String APP_KEY = "YOUR_APP_KEY";

    private AppBuildConfig() {
    }
}

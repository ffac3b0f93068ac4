/*
 * Holds the fixed privacy policy and user agreement page addresses, plus the server hosts whose
 * starting values come from build configuration. HOST is a mutable static that can be replaced at
 * runtime through the setter.
 */
package com.brivitor.sdk.basic.global;

import com.brivitor.sdk.basic.AppBuildConfig;

@SuppressWarnings({"AlibabaClassNamingShouldBeCamel", "AlibabaAvoidCommentBehindStatement"})
public class BriviTorURL {
    /**
     * 隐私
     */
    public static final String PRIVATE_POLICY_URL = "https://www.vendor.example/termofservice/professionalysxy.htm";
    /**
     * 用户使用协议地址
     */
    public static final String AGREEMENT_URL = "https://www.vendor.example/termofservice/professionaldeal.htm";
    /**
     * HOST 地址
     */
    public static String HOST = AppBuildConfig.HOST_ADDRESS;
    /**
     * 统计使用
     */
    public static String URL_STATISTICS_HOST = AppBuildConfig.STATISTICS_HOST;
    /**
     * 上报 host
     */
    public static String URL_REPORT_HOST = AppBuildConfig.REPORT_HOST;

    /**
     * 获取 host
     */
    public static String getHOST() {
        return HOST;
    }

    /**
     * 设置 host
     */
    public static void setHOST(String HOST) {
        // Writes the shared static field, so every later getHOST call and any direct read of HOST
        // see the new value. The input is not checked for null or empty.
        BriviTorURL.HOST = HOST;
    }
}

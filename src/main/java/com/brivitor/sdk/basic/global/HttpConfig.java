package com.brivitor.sdk.basic.global;

import android.os.Build;

import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;

/**
 * http 请求配置
 */

public class HttpConfig {
    /**
     * 请求链接超时
     */
    public static final int CONNECT_TIMEOUT = 7 * 1000;
    /**
     * 请求 写入超时
     */
    public static final int WRITE_TIMEOUT = 10 * 1000;
    /**
     * 请求 读取超时
     */
    public static final int READ_TIMEOUT = 10 * 1000;
    /**
     * 版本
     */
    public static String ACTICITY_VERSION = "1.0.1";

    /**
     * 系统版本
     */
    public static String SYS_VERSION = PhoneMessageUtil.getSystemVersion();

    /**
     * client 名称
     */
    public static String CLIENT = "brivitor_booster";

    /**
     * 平台 Id
     */
    public static String PLATFORM = "16";

    /**
     * 设备 Id
     */
    public static String DEVICE = "-";

    /**
     * mac地址
     */
    public static String MAC = PhoneMessageUtil.getPhoneMobileMAC(SingletonHolder.APPLICATION);

    /**
     * 记录时间
     */
    public static String TIMERS = String.valueOf(System.currentTimeMillis());
    /**
     * cuid
     */
    public static String CUID = PhoneMessageUtil.getUniqueCUID(SingletonHolder.APPLICATION);


    /**
     * UUID
     */
    public static String UUID = (String) SpStore.get(SingletonHolder.APPLICATION, "uuid_code", "");

    /**
     * 补丁 id
     */
    public static String PATCH_ID = (String) SpStore.get(SingletonHolder.APPLICATION, "api_patch_verison_merged", "");
    /**
     * 补丁版本
     */
    public static String PATCH_VERSION = (String) SpStore.get(SingletonHolder.APPLICATION, "api_patch_id_merged", "");
    /**
     * 型号
     */
    public static String MOEILE_MODEL = android.os.Build.MODEL;
    /**
     * CPU架构
     */
    public static String CPU_MESSAGE = Build.CPU_ABI;


}

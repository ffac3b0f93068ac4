/*
 * Thin pass-through to UMeng_Util for device details, adding a null-context guard on some of the
 * calls.
 */
package com.brivitor.sdk.libcommon.sys;

import android.content.Context;

import com.brivitor.sdk.basic.helper.UMeng_Util;

/**
 * 设备信息，取自 UMeng_Util；context 为空时返回空串
 */
public final class PhoneMessageUtil {

    private PhoneMessageUtil() {
    }

    public static String getSystemVersion() {
        return UMeng_Util.getSystemVersion();
    }

    public static String getSystemModel() {
        return UMeng_Util.getSystemModel();
    }

    public static String getPhoneMobileMAC(Context context) {
        return context == null ? "" : UMeng_Util.getMobileMAC(context);
    }

    public static String getUniqueCUID(Context context) {
        // The context is only null-checked; getCUID and getIMEI are called without it.
        return context == null ? "" : UMeng_Util.getCUID();
    }

    public static String getPhoneImei(Context context) {
        return context == null ? "" : UMeng_Util.getIMEI();
    }

    public static String getPhoneSimOperator(Context context) {
        // There is no guard here, so a null context is passed straight to UMeng_Util.
        return UMeng_Util.getSimOperatorInfo(context);
    }

    public static String getIPAddress(Context context) {
        return context == null ? "" : UMeng_Util.getIPAddress(context);
    }
}

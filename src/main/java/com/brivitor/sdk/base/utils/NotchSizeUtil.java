/*
 * Detects a display cutout by trying three vendor-specific probes in turn and returning true at
 * the first that reports one. Each probe catches every failure and returns false, so a device
 * lacking a vendor's class, method or feature falls through to the next.
 */
package com.brivitor.sdk.base.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchSizeUtil {

    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /**
     * 判断是否有刘海屏
     */
    public static boolean hasNotchInScreen(Context context) {
        // 华为
        if (hasNotchInHuaWei(context)) {
            return true;
        }
        // oppo
        if (hasNotchInOpp(context)) {
            return true;
        }
        // vivo
        if (hasNotchInScreenAtVoio(context)) {
            return true;
        }
        return false;
    }

    /**
     * Description 华为判定是否有刘海
     */
    public static boolean hasNotchInHuaWei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // The vendor class is loaded by name through the app's class loader, so it is found
            // only on devices that ship it.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked with the class object as receiver, which serves a static method; any other
            // failure lands in the catch blocks and leaves false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen Exception");
        }
        return ret;
    }

    /**
     * Description OPP 判定是否有刘海
     */
    public static boolean hasNotchInOpp(Context context) {
        boolean ret = false;
        try {
            // Only a package manager system-feature flag is checked here, with no reflection.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen Exception");
        }
        return ret;
    }

    /**
     * Description VIVO判定是否有刘海
     */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // NOTCH_IN_SCREEN_VOIO is passed as the int feature argument; a null or non-Boolean
            // result fails the cast and falls into the generic catch, keeping false.
            ret = (boolean) get.invoke(ftFeature, NotchSizeUtil.NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchSizeUtil", "hasNotchInScreen Exception");
        }
        return ret;
    }


}

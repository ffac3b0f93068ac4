/*
 * Converts between dp and px using the screen density from the context's resources, and reports
 * the screen width in pixels.
 */
package com.brivitor.sdk.libcommon.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/px 换算与屏幕尺寸
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static float dp2px(Resources resources, float dp) {
        // Returns the unrounded float, unlike dip2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 5 dp at density
        // 2.75 is 13.75, then 14.25, giving 14.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 14 px at 2.75 is 5.09, then 5.59, giving 5.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

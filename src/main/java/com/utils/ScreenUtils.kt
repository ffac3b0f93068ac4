/*
 * Reads the screen size and the status bar height, in pixels, from the given context's resources.
 */
package com.utils

import android.content.Context

object ScreenUtils {
    /**
     * 屏幕宽度（像素）
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 屏幕高度（像素）
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 状态栏高度，取不到时为 0
     */
    fun getStatusHeight(context: Context): Int {
        // getIdentifier returns 0 when the system dimen is absent, which makes the method return 0
        // instead of failing on the lookup.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}

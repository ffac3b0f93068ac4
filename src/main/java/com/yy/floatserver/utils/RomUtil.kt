/*
 * Tells whether Build.MANUFACTURER equals Xiaomi, ignoring letter case.
 */
package com.yy.floatserver.utils

import android.os.Build

object RomUtil {
    /**
     * 是否小米系统
     */
    fun isMiui(): Boolean {
        return "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}

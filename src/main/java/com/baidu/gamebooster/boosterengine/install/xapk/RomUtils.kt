package com.baidu.gamebooster.boosterengine.install.xapk

import android.os.Build

/**
 * Tells the device makers whose installers need their own handling in InstallActivity.
 */
object RomUtils {

    fun isXiaomi(): Boolean {
        return "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    fun isOppo(): Boolean {
        return "oppo".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}

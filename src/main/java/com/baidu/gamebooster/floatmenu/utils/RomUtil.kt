/*
 * Detects MIUI by reading a system property through the hidden SystemProperties class, using
 * reflection.
 */
package com.baidu.gamebooster.floatmenu.utils

import android.text.TextUtils

object RomUtil {

    /**
     * MIUI 会设置系统属性 ro.miui.ui.version.name
     */
    fun isMiui(): Boolean {
        return try {
            val get = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            !TextUtils.isEmpty(get.invoke(null, "ro.miui.ui.version.name") as String?)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

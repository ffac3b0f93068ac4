/*
 * Checks and requests the permission to draw overlays.
 */
package com.baidu.gamebooster.floatmenu.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object PermissionUtil {

    /**
     * 是否有悬浮窗权限，6.0 以下安装时即授予
     */
    fun canDrawOverlays(activity: Activity): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)
    }

    /**
     * 打开本应用的悬浮窗权限设置页
     */
    fun manageDrawOverlays(activity: Activity) {
        try {
            // The package: URI opens the overlay page for this app only. If the device has no such
            // screen, startActivity throws and the failure is only printed.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.packageName))
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Checks and requests the draw-over-other-apps permission. It uses the platform Settings API from
 * Android M onward and CheckPermission below that.
 */
package com.yy.floatserver.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.utils.CheckPermission

object SettingsCompat {
    /**
     * 是否有悬浮窗权限
     */
    fun canDrawOverlays(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context)
        }
        // Settings.canDrawOverlays does not exist below M, so CheckPermission decides there.
        return CheckPermission.checkAlertWindowsPermission(context)
    }

    /**
     * 打开系统的悬浮窗权限设置页
     */
    fun manageDrawOverlays(context: Context) {
        // Below M, no settings screen is opened at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

/*
 * Asks AppOpsManager through reflection whether an app op is allowed for the calling uid and this
 * package, and reports true only for MODE_ALLOWED.
 */
package com.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder

/**
 * 判断权限类
 */
object CheckPermission {
    /**
     * 判断是否有悬浮窗口权限
     */
    fun checkAlertWindowsPermission(context: Context): Boolean {
        try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) ?: return false
            val classType = manager.javaClass
            // If checkOp(int, int, String) cannot be found or invoked, the exception is caught and
            // the method returns false.
            val entity = classType.getMethod(
                "checkOp",
                Int::class.java,
                Int::class.java,
                String::class.java
            )
            val intValue = entity.invoke(
                manager,
                24,
                Binder.getCallingUid(),
                context.packageName
            ) as Int
            return intValue == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
        }
        return false
    }
}

/*
 * Starts the given activity class in a new task; a null class does nothing.
 */
package com.yy.floatserver.utils

import android.content.Context
import android.content.Intent

object JumpUtils {
    /**
     * 点击悬浮窗时打开 clazz 指定的页面；没有设置时不跳转
     */
    fun jump(context: Context, clazz: Class<*>?) {
        if (clazz == null) {
            return
        }
        val intent = Intent(context, clazz)
        // This is required when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

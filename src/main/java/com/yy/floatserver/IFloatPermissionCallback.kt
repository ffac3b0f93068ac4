/*
 * Receives the overlay permission result that FloatClient.show checks on each call.
 */
package com.yy.floatserver

/**
 * 悬浮窗权限结果回调
 */
interface IFloatPermissionCallback {
    fun onPermissionResult(granted: Boolean)
}

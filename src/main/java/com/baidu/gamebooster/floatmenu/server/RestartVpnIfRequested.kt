/*
 * Restarts the VPN with changeBoostLocationAppInfo when it is set, then clears the user-change
 * flag even if startVpn throws.
 */
package com.baidu.gamebooster.floatmenu.server

// 重启VPN
suspend fun FloatServer.restartVpnIfRequested() {
    try {
        if (changeBoostLocationAppInfo != null) {
            // 启动关闭的vpn
            startVpn(changeBoostLocationAppInfo!!)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    isUserChangeBoostLocation = false
}

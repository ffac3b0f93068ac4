/*
 * Records the float-window game-acceleration-success stat event, and prints and swallows any
 * exception from it.
 */
package com.baidu.gamebooster.floatmenu.server

import com.baidu.gamebooster.base.AppStat

// 统计加速成功事件
suspend fun FloatServer.reportVpnSuccess() {
    try {
        AppStat.eventCommonStatInfo(this, "page_float_window", "event_game_accelerate_success")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/*
 * Reports a game-acceleration failure event for the float window, printing and swallowing any
 * exception.
 */
package com.baidu.gamebooster.floatmenu.server

import com.baidu.gamebooster.base.AppStat

internal suspend fun FloatServer.eventAccelerateFail(){
    try {
        AppStat.eventCommonStatInfo(this, "page_float_window", "event_game_accelerate_fail")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

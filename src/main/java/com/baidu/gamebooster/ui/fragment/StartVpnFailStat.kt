/*
 * Records a failed game acceleration as a common stat event, using the application context.
 */
package com.baidu.gamebooster.ui.fragment

import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.base.AppStat

suspend fun startVpnFailStat() {
    //加速失败打点
    AppStat.eventCommonStatInfo(BoosterApp.getContext(), "page_booster_detail", "event_game_accelerate_fail")
}

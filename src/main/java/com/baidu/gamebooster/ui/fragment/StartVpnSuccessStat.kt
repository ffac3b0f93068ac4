/*
 * Records a successful game acceleration event. The fragment must be attached, since
 * requireContext throws otherwise.
 */
package com.baidu.gamebooster.ui.fragment

import com.baidu.gamebooster.base.AppStat

suspend fun startVpnSuccessStat(fragment: BoostDetailFragment) {
    //加速成功打点
    AppStat.eventCommonStatInfo(fragment.requireContext(), "page_booster_detail", "event_game_accelerate_success")
}

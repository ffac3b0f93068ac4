/*
 * Applies a newly chosen boost location key by showing its name and logging the names before and
 * after the change. It then saves the app and makes it the current one, and restarts the VPN.
 */
package com.baidu.gamebooster.ui.fragment

import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine

internal suspend fun BoostDetailFragment.changeBoostLocation(it: String) {
    try {
        // An unknown key gives a null name, leaving the label empty.
        boostLocationName.text =
            BoosterEngine.boosterAppRepository
                .getLocationByKey(it)?.name
        this.afterChangeBoostLocationName = boostLocationName.text.toString()


        AppStat.remoteLogEventForChangeBoostLocation(requireContext(), beforeChangeBoostLocationName, afterChangeBoostLocationName)

        // 保存更新
        BoosterEngine.boosterAppRepository.saveAppToDB(appInfo!!)
        BoosterEngine.boosterAppRepository.setCurrentBoosterApp(appInfo)
        // 重置状态
        context?.let {
            handleReset()
            handleNumAnim()
            // 关闭加速器
            viewModel.stopVpn()
            // 设置状态
            G.isBoostAppSuccess = false
            // 打开加速器
            startVPN()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // The flag set by the callback is cleared only when this change fails.
        this.isUserChangeBoostLocation = false
    }
}

/*
 * Serves the boost screen with repository and BoosterEngine data: download, add/remove and boost
 * event streams, the suspending app and banner lists, and VPN authorization, running state and
 * permission request. Each member forwards straight to BoosterAppRepository or BoosterEngine, and
 * the view model stores nothing but the repository reference.
 */
package com.baidu.gamebooster.viewmodel

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class BoostViewModel(
    private val boosterAppRepository: BoosterAppRepository
) : ViewModel() {

    fun getAppDownloadEvent(): LiveData<DownloadApp> {
        return boosterAppRepository.appDownloadEvent
    }

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent

    val appAddOrRemoveEvent: LiveData<String>
        get() = boosterAppRepository.appAddOrRemoveEvent

    suspend fun getApps(): List<BaseApp> {
        return boosterAppRepository.getBoostViewApps()
    }

    suspend fun getBoosterBanners(): List<BoosterConfig.Banner> {
        return boosterAppRepository.getBoosterBanners()
    }

    /**
     * BoosterEngine.isAuthVpn() is called twice, once for the log and once for the result, so the
     * logged and returned values come from separate calls.
     */
    val isAuthVpn: Boolean
        get() {
            Log.d("#####", "isAuthVpn:" + BoosterEngine.isAuthVpn())
            return BoosterEngine.isAuthVpn()
        }

    val isVpnRunning: Boolean
        get() = BoosterEngine.isVpnRunning()

    /**
     * Suspends while the engine asks for VPN permission through the given activity and returns the
     * engine's Boolean result.
     */
    suspend fun requestVpn(activity: Activity): Boolean {
        return BoosterEngine.requestVpn(activity)
    }
}

/*
 * Backs the booster screen: it reads booster info, Wi-Fi, cellular and VPN state from
 * BoosterEngine, starts and stops the VPN for an app, stores and reads the current booster app and
 * looks up locations through the repository, and opens WebActivity. Apart from the repository
 * reference it holds no state, so every value is read fresh from the engine or repository on each
 * access.
 */
package com.baidu.gamebooster.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.BoosterInfo

class BoosterViewModel(val boosterAppRepository: BoosterAppRepository) : ViewModel() {
    fun fetchBoosterInfo(): BoosterInfo {
        return BoosterEngine.fetchBoosterInfo()
    }

    val isAuthVpn: Boolean
        get() = BoosterEngine.isAuthVpn()

    /**
     * app must not be null even though the type allows it: the !! throws NullPointerException
     * before the engine is called.
     */
    suspend fun startVpn(app: BaseApp?): BoosterEvent {
        return BoosterEngine.startVpn(app!!)
    }

    val isWifiAvailable: Boolean
        get() = BoosterEngine.isWifiAvailable()

    val isCellAvailable: Boolean
        get() = BoosterEngine.isCellAvailable()

    fun stopVpn() {
        BoosterEngine.stopVpn()
    }

    val isVpnRunning: Boolean
        get() = BoosterEngine.isVpnRunning()

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent

    suspend fun getBoosterApp(): BaseApp? {
        return boosterAppRepository.getCurrentBoosterApp()
    }

    suspend fun setBoosterApp(app: BaseApp?) {
        boosterAppRepository.setCurrentBoosterApp(app)
    }

    /**
     * The url and title travel to WebActivity as string extras under the keys "url" and "title".
     */
    fun openWeb(context: Context, url: String, title: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", title)
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * The nullable return means a key may have no matching location.
     */
    suspend fun getLocationByKey(key: String): BoosterConfig.Location? {
        return boosterAppRepository.getLocationByKey(key)
    }
}

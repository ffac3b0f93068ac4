package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.util.Log
import android.widget.TextView
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatServer : Service() {
    private lateinit var delay: TextView

    private var hasMenuViewAdded = false

    private var isBoostingApp = false

    override fun onCreate() {
        super.onCreate()
        Log.d("********", "FloatServer.onCreate:" + G.isSystemForceKilledRestore())
        // After the system kills and restarts the process, app-level init must run again before
        // the float window is rebuilt, so both calls run in order inside the coroutine ahead of
        // the view setup.
        if (G.isSystemForceKilledRestore()) {
            CoroutineScope(Dispatchers.Main).launch {
                //系统杀死通知 app 重启重新初始化悬浮窗
                (applicationContext as BoosterApp).callBriviTorInit()
                (applicationContext as BoosterApp).callInit()

                // Window params come first, then the view, then its click handlers; the view is
                // attached only when the float ball is enabled.
                initWindowParams()
                initView()
                initClick()
                startNotification()
                if (isFloatBallOpen()) {
                    addWindowView2Window()
                }
                // The catch sits outside the loop, so any exception stops the once-a-second
                // refresh for the rest of the service's life.
                try {
                    while (true) {
                        //若用户未保存任何加速应用，则更新未加速应用的菜单并等待1s
                        if (BoosterEngine.boosterAppRepository.isCacheEmpty()) {
                            updateNoBoostingAppMenu()
                            delay(1000)
                        } else {
                            //若已保存游戏应用
                            if (BoosterEngine.isVpnRunning()) {
                                //游戏加速中
                                if (hasMenuViewAdded || System.currentTimeMillis() - floatHide < 10 * 1000) {
                                    updateBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateBoostingIcon()
                                    delay(1000)
                                }
                            } else {
                                //未加速游戏
                                iconDelay.text = "0"
                                isBoostingApp = false
                                // Not boosting: the delay text is reset to "0" and the flag
                                // cleared on every tick before choosing menu or icon.
                                if (hasMenuViewAdded) {
                                    updateNoBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateNoBoostingIcon()
                                    delay(1000)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            BoosterEngine.onFloatServiceCreate()
            val vpnServiceRunning = BoosterEngine.isVPNServiceRunning()
            Log.d("********", "isVpnRunning:" + vpnServiceRunning)
            if (vpnServiceRunning) {
                // A bind failure is only logged, so the float window is still set up below.
                try {
                    val bindVpnService = BoosterEngine.isBindVpnService()
                    Log.d("********", "isBind:" + bindVpnService)
                    if (!bindVpnService) {
                        Log.d("********", "bind ok:" + BoosterEngine.bindVpnService())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            initWindowParams()
            initView()
            initClick()
            startNotification()
            if (isFloatBallOpen()) {
                addWindowView2Window()
            }
            // Polling starts on the main thread only after the views exist, since each tick
            // updates them.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    while (true) {
                        //若用户未保存任何加速应用，则更新未加速应用的菜单并等待1s
                        if (BoosterEngine.boosterAppRepository.isCacheEmpty()) {
                            updateNoBoostingAppMenu()
                            delay(1000)
                        } else {
                            //若已保存游戏应用
                            if (BoosterEngine.isVpnRunning()) {
                                //游戏加速中
                                if (hasMenuViewAdded || System.currentTimeMillis() - floatHide < 10 * 1000) {
                                    updateBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateBoostingIcon()
                                    delay(1000)
                                }
                            } else {
                                //未加速游戏
                                iconDelay.text = "0"
                                isBoostingApp = false
                                if (hasMenuViewAdded) {
                                    updateNoBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateNoBoostingIcon()
                                    delay(1000)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.ui.other.AppNotification
import com.baidu.ybb.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FloatServer : Service() {


    private lateinit var boost: TextView

    /**
     * 是否正在加速应用
     */
    private var isBoostingApp = false

    private var startingVpn = false

    private var isUserChangeBoostLocation = false

    private fun setFloatHide() {
        // Records when the float window was hidden, as epoch milliseconds under "floatHide";
        // apply() writes to disk asynchronously.
        val pref = FloatServer@ this.getSharedPreferences("float", Context.MODE_PRIVATE)
        val edit = pref.edit() //获取编辑器
        edit.putLong("floatHide", System.currentTimeMillis())
        edit.apply()
    }

    /**
     * Must run on the main thread, since it changes the boost view both before and after the
     * engine call suspends. A null packageName or currentLocation throws at the stat call before
     * any flag or view changes, and the exception is only printed below.
     */
    private suspend fun startVpn(app: BaseApp) {
        try {
            AppStat.eventBooster(
                this@FloatServer,
                app.packageName!!,
                app.currentLocation!!,
                "page_float_window"
            )
            // The button is disabled and greyed while the engine call is pending, so a second tap
            // cannot start another attempt.
            startingVpn = true
            boost.text = "启动中"
            boost.isClickable = false
            boost.setTextColor(resources.getColor(R.color.float_gray_text))
            boost.background = resources.getDrawable(R.drawable.bg_round2)
            val startVpnResult: BoosterEvent = BoosterEngine.startVpn(
                app
            )
            when (startVpnResult) {
                BoosterEvent.BOOSTER_START_OK -> {
                    isBoostingApp = true
                    G.boostAppSuccess = true
                    // The started notice runs on the IO dispatcher, while the toast and view
                    // changes stay on the calling thread.
                    GlobalScope.launch(Dispatchers.IO) {
                        notifyBoostStarted(this@FloatServer)
                    }
                    Toast.makeText(this@FloatServer, "加速成功", Toast.LENGTH_SHORT).show()
                    var currentBoosterApp =
                        BoosterEngine.getBoosterAppRepository().getCurrentBoosterApp()
                    // A null current booster app throws here, after the success flags are already
                    // set.
                    AppNotification.setBoostingAppNotification(
                        this@FloatServer,
                        currentBoosterApp!!
                    )
                    startingVpn = false
                    boost.text = "停止"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_red_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round_red)
                }
                // A VPN exit leaves the button text and clickability as they were. A
                // location-changed notice is posted only when the user had changed the boost
                // location.
                BoosterEvent.VPN_EXIT -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    if (isUserChangeBoostLocation) {
                        CoroutineScope(Dispatchers.Main).launch {
                            notifyLocationChanged(this@FloatServer)
                        }
                    }
                }
                BoosterEvent.BOOSTER_START_FAIL_NET -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    GlobalScope.launch(Dispatchers.IO) {
                        notifyBoostFailed(this@FloatServer)
                    }
                    Toast.makeText(this@FloatServer, "加速失败", Toast.LENGTH_SHORT).show()
                    // Each failure branch clears the current booster app and stops the VPN before
                    // restoring the black 启动 button.
                    BoosterEngine.getBoosterAppRepository().setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                // Only the network failure branch shows a toast and a failure notice. The other
                // failure branches reset the state silently.
                BoosterEvent.BOOSTER_START_FAIL_NOT_LOGIN -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    BoosterEngine.getBoosterAppRepository().setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.ERR_NO_BALANCE -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    BoosterEngine.getBoosterAppRepository().setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.BOOSTER_ERROR -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    BoosterEngine.getBoosterAppRepository().setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER -> {
                    isBoostingApp = false
                    G.boostAppSuccess = false
                    BoosterEngine.getBoosterAppRepository().setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

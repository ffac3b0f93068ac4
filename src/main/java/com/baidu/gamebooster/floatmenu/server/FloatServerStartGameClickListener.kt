/*
 * Handles a tap on the float window's start-game button. It first logs a click stat on the IO
 * dispatcher. On the main thread, it brings this app's launch activity forward when a config entry
 * matches the device brand and OS release. If the VPN is running and a current booster app is set,
 * it then removes the menu view, passes that app to the server's goGame and logs the launch.
 * Exceptions from the stat and launch steps are printed, not rethrown.
 */
package com.baidu.gamebooster.floatmenu.server

import android.os.Build
import android.view.View
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FloatServerStartGameClickListener(private val server: FloatServer) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 在主线程启动，埋点在IO线程处理
        CoroutineScope(Dispatchers.Main).launch {
            // GlobalScope makes this job independent of the outer coroutine, so the stat call does
            // not hold up the steps below.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    AppStat.eventCommonStatInfo(
                        server,
                        "page_float_window",
                        "event_click_float_open_game"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 首先按配置中的品牌和系统版本决定是否拉起本应用
            val floatStartGameConfig = BoosterEngine.boosterAppRepository.getFloatStartGameConfig()
            var brand = Build.BRAND
            if (brand == null) {
                brand = ""
            }
            var version = Build.VERSION.RELEASE
            if (version == null) {
                version = ""
            }
            // The first entry whose brand matches and whose version matches triggers the launch,
            // and the loop ends there. For example, with brand X and release 10, an entry (X, 9)
            // is skipped and (X, 10) launches.
            for (config in floatStartGameConfig) {
                if (brand != config.brand) {
                    continue
                }
                // An empty release string matches any entry of the device's brand.
                if (version.isEmpty() || version == config.version) {
                    val intent =
                        server.packageManager.getLaunchIntentForPackage(server.packageName)
                    if (intent != null) {
                        server.startActivity(intent)
                    }
                    break
                }
            }

            // 以下为加速启动逻辑
            try {
                // Without a running VPN nothing is launched, even if a current app is set.
                if (!BoosterEngine.isVpnRunning()) {
                    return@launch
                }
                val currentBoosterApp: BaseApp = BoosterEngine.boosterAppRepository
                    .getCurrentBoosterApp() ?: return@launch

                try {
                    server.removeMenuView()
                    server.goGame(currentBoosterApp)
                    // A null packageName or currentLocation throws here after goGame has already
                    // run, and the inner catch only prints it.
                    AppStat.eventFloatWindowStartGame(
                        server,
                        "page_float_window",
                        currentBoosterApp.packageName!!,
                        currentBoosterApp.currentLocation!!
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Toggles boosting from the floating menu. If the service is not boosting and the user must log in
 * first, it hides the menu, shows a toast and may launch the app, then stops. Otherwise a
 * main-thread coroutine first starts the main process if it is not ready and waits for it. It then
 * either stops the VPN and clears the boost state, or restarts boosting for the last boosted
 * package.
 */
package com.baidu.gamebooster.floatmenu.server

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BoostClickListener(private val server: FloatServer) : View.OnClickListener {
    override fun onClick(v: View) {
        // When already boosting, nothing happens here; control falls through to the coroutine,
        // whose first branch stops the boost.
        if (server.isBoostingApp) {
            //已经加速，可以关闭
        } else {
            val briviTorSdk = BriviTorSdk.getInstance()
            // The login gate applies only when the SDK reports no logged-in user and this device
            // requires login.
            if (briviTorSdk.isUserNotLogin && BriviTorSdk.getInstance().thisDeviceNeedLogin()) {
                server.removeMenuView()
                Toast.makeText(server, "请先登录账号再开启加速", Toast.LENGTH_SHORT).show()
                //主进程未就绪时打开应用
                if (G.isSystemForceKilledRestore() || !G.isMainActivityInit()) {
                    val launchIntentForPackage =
                        server.packageManager.getLaunchIntentForPackage(server.packageName)
                    if (launchIntentForPackage != null) {
                        server.startActivity(launchIntentForPackage)
                    }
                }
                return
            }
        }

        // A fresh scope on the Main dispatcher, so server calls and activity launches happen on
        // the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                //启动主进程
                if (G.isSystemForceKilledRestore() || !G.isMainActivityInit()) {
                    server.startApp()
                }

                // Polls once a second for as long as the force-killed-restore flag stays set; it
                // has no upper bound.
                while (G.isSystemForceKilledRestore()) {
                    delay(1000)
                    //等待主进程初始化
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // Stop order: VPN off, success flag cleared, service flag cleared, current app
                // reset to null, then the boosting activity finished.
                if (server.isBoostingApp) {
                    BoosterEngine.stopVpn()
                    G.isBoostAppSuccess = false
                    server.isBoostingApp = false
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterActivity.finish()
                } else {
                    // Checked again after the suspension above, so a boost that started meanwhile,
                    // or a VPN still starting, is not started a second time.
                    if (server.isBoostingApp || server.startingVpn) return@launch
                    val lastPackage = server.getLastBoostPackageName()
                    // With no recorded package, null or empty, the app is opened instead of
                    // boosting.
                    if (TextUtils.isEmpty(lastPackage)) {
                        //之前没加速过，就启动主进程
                        val launchIntentForPackage =
                            server.packageManager.getLaunchIntentForPackage(server.packageName)
                        if (launchIntentForPackage != null) {
                            server.startActivity(launchIntentForPackage);
                        }
                        server.removeMenuView()
                    } else {
                        //之前加速过，就加速同一个应用
                        val lastPackage = server.getLastBoostPackageName()
                        if (TextUtils.isEmpty(lastPackage)) {
                            return@launch
                        }
                        val appRepository = BoosterEngine.boosterAppRepository
                        val installedAppByPackageName =
                            appRepository.getInstalledAppByPackageName(lastPackage!!)
                        // Installed apps are looked up first and the H5 key is the fallback; if
                        // both return null, nothing is started.
                        if (installedAppByPackageName != null) {
                            appRepository.setCurrentBoosterApp(installedAppByPackageName)
                            server.startVpn(installedAppByPackageName)
                        } else {
                            val h5AppByPackageName = appRepository.getH5AppByKey(lastPackage)
                            h5AppByPackageName?.let {
                                appRepository.setCurrentBoosterApp(it)
                                server.startVpn(it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors from either phase are only printed, so a failed stop or start leaves no
                // message for the user.
                e.printStackTrace()
            }
        }
    }

}

/*
 * Loads the app being boosted from the view model into the detail fragment and sets the start
 * button label by the app's subtype. It then shows the double-channel state read from shared
 * preferences. Finally it either resumes a running VPN session or resets the screen and loads the
 * boost location. When no app is set and the VPN is off, it clears the app, closes the activity
 * and stops the VPN. Any exception is printed and swallowed.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.FakeApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.data.bean.SpecialApp
import kotlinx.coroutines.launch

internal suspend fun BoostDetailFragment.loadBoostDetail() {
    try {
        appInfo = viewModel.getBoosterApp()
        if (appInfo is DownloadApp) {
            // True only when a DownloadApp's package is already found among installed apps; the
            // DownloadApp branch below uses it to pick the launch label.
            this.isNeedUpdateInstalledApp =
                // 获取已安装游戏信息
                BoosterEngine.boosterAppRepository
                    .getInstalledAppByPackageName(appInfo?.packageName!!) != null
        } else {
            this.isNeedUpdateInstalledApp = false
        }

        when (appInfo) {
            is FakeApp -> {
                boostStartBtn.text = "回到桌面"
            }

            is SpecialApp -> {
                boostStartBtn.text = "回到桌面"
            }

            is InstalledApp -> {
                boostStartBtn.text = "启动游戏"
            }

            is H5App -> {
                boostStartBtn.text = "打开网页"
            }

            is DownloadApp -> {
                boostStartBtn.text = if (isNeedUpdateInstalledApp) {
                    "启动游戏"
                } else {
                    "游戏未下载"
                }
            }
        }


        var doubleChannel = ""
        val sprefname = "double_channel"
        val sprefs =  requireContext().getSharedPreferences(sprefname, Context.MODE_PRIVATE)
        // A missing key counts as on, so a fresh install reports the channel enabled; networkText
        // is hidden when the switch is off but is not made visible again here.
        val double_channel_switch: Boolean = sprefs.getBoolean("double_channel_switch", true)
        if (double_channel_switch) {
            doubleChannel = "双通道已开启"
        } else {
            doubleChannel = "双通道已关闭"
            networkText.visibility = View.GONE
        }
        doubleChannelText.text = doubleChannel

        Log.d("#####", "current:" + appInfo)
        if (null != appInfo) {
            // Runs after the when block, so a HostApp overrides whatever label was set there.
            if (appInfo is HostApp) {
                this.boostStartBtn.text = "查看网络设置"
            }
            // A running VPN resumes data fetching and the normal display. Otherwise the screen and
            // number animation are reset, and the location loads in a separate coroutine that this
            // function does not wait for.
            if (viewModel.isVpnRunning) {
                startFetchData()
                handleNormal()
            } else {
                handleReset()
                handleNumAnim()
                //  加速节点
                lifecycleScope.launch {
                    loadBoostDetailLocation()
                }
            }

        } else {
            if (viewModel.isVpnRunning) {
                startFetchData()
                handleNormal()
            } else {
                // With no app and no VPN there is nothing to show, so the app is cleared before
                // the activity is finished and the VPN stopped.
                viewModel.setBoosterApp(null)
                requireActivity().finish()
                BoosterEngine.stopVpn()
                G.isBoostAppSuccess = false
                Toast.makeText(requireActivity(), "加速器已经关闭", Toast.LENGTH_LONG).show()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/*
 * Handles a tap on the floating icon in two parts. A main-thread coroutine reports app activity,
 * sending version, device ids and the logged-in user's unique id, and then logs a click event.
 * Meanwhile onClick itself makes the icon opaque and shows all icons using the delay typed into
 * iconDelay. It then opens either the web view or the menu view.
 */
package com.baidu.gamebooster.floatmenu.server

import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.baidu.gamebooster.G
import com.baidu.gamebooster.Utils
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.stat.StatisticsHelper
import com.baidu.ybb.BuildConfig
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class IconClickListener(private val server: FloatServer) : View.OnClickListener {

    override fun onClick(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            // The id is empty when no user is logged in, when the id is empty, or when the SDK
            // throws.
            var uniqueId = try {
                val sdkInfo = BriviTorSdk.getInstance()
                val userInfo =
                    if (sdkInfo.isUserNotLogin) null else BriviTorSdk.getInstance().userInfo
                if (userInfo != null && !TextUtils.isEmpty(userInfo.uniqueId)) {
                    userInfo.uniqueId
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
            BoosterEngine.reportAppActiveTask(
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                G.briviTorIp,
                Utils.getPackageInfo(server).firstInstallTime.toString(),
                G.briviTorDeviceId,
                G.cuid,
                uniqueId
            )
            AppStat.eventCommonStatInfo(server, "page_float_window", "event_click_float_open_menu")
        }

        server.icon.alpha = 1f
        // After trimming, the iconDelay text must parse as a Long; otherwise toLong throws out of
        // onClick before any view opens.
        server.showAllIcon(server.iconDelay.text.toString().trim().toLong())
        server.setFloatHide()
        val applicationContext = server.applicationContext
        // Both the config check and the switch must be true for the web view. For example, if the
        // switch is off, the menu view opens instead.
        if (AppConfig.isShowYunDingEnter(applicationContext) && server.webSwitch.isChecked) {
            val fluentPut = JSONObject().fluentPut("from", "icon_btn")
            StatisticsHelper.statisticsStatInfo(
                "event_click_open_yun_ding", fluentPut)
            server.addWebView()
        } else {
            server.addMenuView()
        }
    }
}

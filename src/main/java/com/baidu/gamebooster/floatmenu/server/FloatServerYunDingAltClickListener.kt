/*
 * Opens the web view from the floating menu's alternate button and closes the menu. On the way it
 * logs the click through two separate statistics calls.
 */
package com.baidu.gamebooster.floatmenu.server

import android.view.View
import com.alibaba.fastjson.JSONObject
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.stat.StatisticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FloatServerYunDingAltClickListener (val server: FloatServer) : View.OnClickListener{

    override fun onClick(v: View?) {
        // Fire-and-forget on the IO dispatcher; a failure is printed and does not stop the web
        // view from opening.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AppStat.eventCommonStatInfo(server, "page_float_window",
                        "event_click_yun_ding")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val jsonObject = JSONObject().fluentPut("from", "yd_btn")
        StatisticsHelper.statisticsStatInfo("event_click_open_yun_ding",
                jsonObject)
        server.addWebView()
        server.removeMenuView()
    }
}

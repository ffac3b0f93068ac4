package com.baidu.gamebooster.stat

import com.alibaba.fastjson.JSONObject
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.request.Fact2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 统计与崩溃上报，经 BoosterEngine.reportAppStatInfo 发往服务端；在 IO 线程发送，失败只打印。
 */
object StatisticsHelper {

    fun statisticsStatInfo(name: String, info: JSONObject) {
        report(name, info.toJSONString())
    }

    fun statisticsCrashInfo(report: String) {
        report("crash", report)
    }

    private fun report(type: String, body: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val fact = Fact2.createFact(type, G.getChannel(BoosterApp.getContext()))
                BoosterEngine.reportAppStatInfo(fact, body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

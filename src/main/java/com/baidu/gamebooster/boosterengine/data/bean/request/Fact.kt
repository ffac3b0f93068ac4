/*
 * Builds a small JSON record with ptyp fixed to "1" and styp fixed to "15", plus the given type,
 * the channel and the current time in milliseconds. createFact returns the JSON text without
 * encrypting it.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

import com.google.gson.Gson

class Fact {
    /**手机端固定值 1**/
    var ptyp: String? = null

    /**固定值 15:盒子奔溃**/
    var styp: String? = null

    /**生成内容时的时间戳**/
    var ct: Long = 0

    /**内容类型，透传**/
    var btyp: String? = null

    /**渠道号**/
    var src: String? = null

    companion object {
        val gson = Gson()

        fun createFact(type: String, channel: String): String {
            return Fact().apply {
                btyp = type
                ptyp = "1"
                styp = "15"
                src = channel
                ct = System.currentTimeMillis()
            }.let {
                gson.toJson(it)
            }
        }
    }
}

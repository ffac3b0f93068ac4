/*
 * Works like Fact.createFact but without ptyp and styp: only the type, the channel and the current
 * time go into the returned, unencrypted JSON text.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

import com.google.gson.Gson

class Fact2 {
    /**生成内容时的时间戳**/
    var ct: Long = 0

    /**内容类型，透传**/
    var btyp: String? = null

    /**渠道号**/
    var src: String? = null

    companion object {
        val gson = Gson()

        fun createFact(type: String, channel: String): String {
            return Fact2().apply {
                btyp = type
                src = channel
                ct = System.currentTimeMillis()
            }.let {
                gson.toJson(it)
            }
        }
    }
}

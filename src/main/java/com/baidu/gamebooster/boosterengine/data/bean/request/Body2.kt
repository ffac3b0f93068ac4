/*
 * Builds the outer envelope of a crash report, as its log tags show. createBody fills a Body2 with
 * a fixed app id, the type, cuid, channel and version. It nests a Data2 built by Data2.createData,
 * turns the whole object into JSON with the shared Gson, logs it, and encrypts the text with
 * AESUtils. The method returns only the encrypted string.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

import android.util.Log
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.baidu.gamebooster.boosterengine.utils.LogUtils
import com.google.gson.Gson

class Body2 {
    var data: Data2? = null

    /**内容类型，透传**/
    var btyp: String? = null

    /**常量值**/
    var appId: String? = null

    /**生成内容时的时间戳**/
    var ct: Long = 0

    /**透传**/
    var cuid: String? = null

    /**渠道号**/
    var src: String? = null

    /**版本号**/
    var ver: String? = null

    companion object {

        val gson = Gson()

        fun createBody(type: String, uniqueId: String?, cuid: String, ver: String,
                       channel: String, etyp: String, einf: String, cop: String,
                       imei: String, nw: String, mac: String, crl: String, code: String): String {
            return Body2().apply {
                appId = "YOUR_APP_ID"
                btyp = type
                this.cuid = cuid
                // ct is stamped before createData runs, so Data2.et is the same millisecond or a
                // later one.
                ct = System.currentTimeMillis()
                src = channel
                this.ver = ver
                data = Data2.createData(etyp, einf, cop, imei, nw, mac, crl, code, uniqueId)
            }.let {
                gson.toJson(it).let {
                    LogUtils.printJson("crashbody", it)
                    Log.d("crashBodyJson", it)
                    // When encrypt returns null the result is "", so an empty string means
                    // encryption gave nothing.
                    AESUtils.encrypt("YOUR_AES_KEY_16B", it) ?: ""
                }
            }
        }
    }
}

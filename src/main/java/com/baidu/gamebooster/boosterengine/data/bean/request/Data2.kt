/*
 * Carries the device details of the crash report's inner payload. createData copies the caller's
 * values and adds the device model, OS release and memory info, read from Build and MemoryUtils at
 * call time, plus its own timestamp. Body2.createBody calls it and nests the result as its data
 * field before the JSON is built.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

import android.os.Build
import com.baidu.gamebooster.boosterengine.utils.MemoryUtils

class Data2 {
    /**内容类型，透传**/
    var etyp: String? = null

    /**设备信息**/
    var einf: String? = null

    /**包名**/
    var cop: String? = null

    /**设备型号**/
    var md: String? = null

    /**系统版本**/
    var rv: String? = null

    /**系统内存**/
    var ms: String? = null

    /**设备的 imei**/
    var imei: String? = null

    /**设备网络信息**/
    var nw: String? = null

    /**设备的 mac**/
    var mac: String? = null

    /**生成内容时的时间戳**/
    var et: Long = 0

    /**设备维度ID**/
    var crl: String? = null

    /**支持的dex版本**/
    var code: String? = null

    var uniqueId: String? = null

    companion object {
        fun createData(etyp: String, einf: String, cop: String,
                       imei: String, nw: String, mac: String,
                       crl: String, code: String, uniqueId: String?): Data2 {
            return Data2().apply {
                this.etyp = etyp
                this.einf = einf
                this.cop = cop
                this.md = Build.MODEL
                this.rv = Build.VERSION.RELEASE
                this.ms = MemoryUtils.getMemoryInfo()
                this.imei = imei
                this.nw = nw
                this.mac = mac
                this.et = System.currentTimeMillis()
                this.crl = crl
                this.code = code
                // uniqueId is the only nullable input. Gson leaves out null fields by default, so
                // a null uniqueId is missing from the JSON instead of appearing as null.
                this.uniqueId = uniqueId
            }
        }
    }
}

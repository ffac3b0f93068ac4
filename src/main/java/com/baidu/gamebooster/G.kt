/*
 * G is a process-wide singleton holding the cloud-machine identity filled by BoosterApp, the
 * channel name read once from the "channel" asset, and two init flags. Because an object starts
 * over with each new process, isSystemForceKilledRestore stays true in a recreated process until
 * init runs there.
 */
package com.baidu.gamebooster

import android.content.Context

object G {

    private const val DEF_CHANNEL = "main"

    //-1 until init() is called, then 0
    private var systemForceKilled = -1

    //0 mainactivity already init
    //not 0 mainactivity not init
    private var mainActivityInit = -1

    //是否是红手指的机器
    var isBriviTor = false
    //红手指机器的ip
    var briviTorIp = ""
    //红手指机器的device id
    var briviTorDeviceId = ""
    //红手指机器上和device id一样，否则是设备UUID
    var cuid = ""
    private var channel: String? = null
    /**
     * Reads the whole asset into a buffer sized by available(), decodes it with the default
     * charset and caches the result. On any exception it returns "main" and leaves the cache null,
     * so the next call reads the asset again. The text is not trimmed, so content such as "main"
     * followed by a newline does not equal "main".
     */
    fun getChannel(context: Context): String {
        try {
            if (channel == null) {
                val inputStream = context.assets.open("channel")
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                channel = String(buffer)
            }
            return channel ?: DEF_CHANNEL
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DEF_CHANNEL
    }

    /**
     * True for the channels "main" and "mother".
     */
    fun isCanDownload(context: Context): Boolean {
        return getChannel(context) == "main"
                || getChannel(context) == "main"
                || getChannel(context) == "mother"
    }

    fun isTest(context: Context): Boolean {
        return getChannel(context) == "mother"
    }

    public var isBoostAppSuccess = false

    fun init() {
        systemForceKilled = 0
    }

    fun mainActivityInit() {
        mainActivityInit = 0
    }

    fun isSystemForceKilledRestore(): Boolean {
        return systemForceKilled == -1
    }

    /**
     * Stays false until mainActivityInit() changes the field from -1 to 0.
     */
    fun isMainActivityInit(): Boolean {
        return mainActivityInit == 0
    }
}

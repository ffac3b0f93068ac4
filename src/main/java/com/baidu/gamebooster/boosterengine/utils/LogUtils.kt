/*
 * Wraps android.util.Log behind one switch, logEnable, which starts off, so nothing is written
 * until setLogEnable(true) is called. v, d and e skip null or empty messages and, when escape is
 * set, turn the literal two-character sequences \n and \t into a real newline and tab first.
 * printJson pretty-prints text that parses as a JSON object or array with four-space indentation,
 * then logs it one line at a time at debug level.
 */
package com.baidu.gamebooster.boosterengine.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 用于打印 log 的类
 */
object LogUtils {

    /**
     * If this is null, printJson logs nothing at all.
     */
    private val LINE_SEPARATOR = System.getProperty("line.separator")

    private var logEnable: Boolean = false


    fun setLogEnable(enable: Boolean) {
        logEnable = enable
    }

    fun v(tag: String = "LogUtils", msg: String?, escape: Boolean = false) {
        if (logEnable && msg != null && msg != "") {
            if (escape) {
                Log.v(tag, msg.replace("\\n", "\n").replace("\\t", "\t"))
            } else {
                Log.v(tag, msg)
            }
        }
    }

    fun d(tag: String = "LogUtils", msg: String?, escape: Boolean = false) {
        if (logEnable && msg != null && msg != "") {
            if (escape) {
                Log.d(tag, msg.replace("\\n", "\n").replace("\\t", "\t"))
            } else {
                Log.d(tag, msg)
            }
        }
    }

    fun e(tag: String = "LogUtils", msg: String?, escape: Boolean = false) {
        if (logEnable && msg != null && msg != "") {
            if (escape) {
                Log.e(tag, msg.replace("\\n", "\n").replace("\\t", "\t"))
            } else {
                Log.e(tag, msg)
            }
        }
    }

    /**
     * 使用 d 打印 Json，如果是标准格式的 Json 则格式化打印
     *
     * @param tag    String
     * @param json   String
     * @param escape Boolean true 则打印时转码，字面的 "\n"、"\t" 会被替换为换行和制表符；false 则打印字符串本身
     */
    fun printJson(tag: String = "LogUtils", json: String?, escape: Boolean = false) {
        var formatJson = json
        if (logEnable && json != null && json != "") {
            try {
                // Only the first character chooses the parser: text not starting with { or [ is
                // never parsed, and on a JSONException the raw text is logged unchanged.
                if (json.startsWith("{")) {
                    formatJson = JSONObject(json).toString(4)
                } else if (json.startsWith("[")) {
                    formatJson = JSONArray(json).toString(4)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Each line becomes its own Log.d call, so {"a":1} is logged as three entries: {, "a":
            // 1 and }.
            val lines: List<String>? = if (LINE_SEPARATOR != null) {
                formatJson!!.split(LINE_SEPARATOR)
            } else null

            if (lines != null) {
                for (line in lines) {
                    if (escape) {
                        Log.d(tag, line.replace("\\n", "\n").replace("\\t", "\t"))
                    } else {
                        Log.d(tag, line)
                    }
                }
            }
        }
    }
}

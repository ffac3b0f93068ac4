/*
 * Reads the first line of /proc/meminfo and returns the total memory as whole gigabytes, rounded
 * up, with the suffix GB. Any failure gives "0GB".
 */
package com.baidu.gamebooster.boosterengine.utils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * 内存相关工具类
 */
object MemoryUtils {

    fun getMemoryInfo(): String {
        var reader: FileReader? = null
        var bufferedReader: BufferedReader? = null
        var firstLine: String? = null
        var memorySizeGB = 0

        try {
            reader = FileReader("/proc/meminfo")
            bufferedReader = BufferedReader(reader, 8192)
            // Splitting on whitespace takes the second field, so "MemTotal: 3882344 kB" gives
            // "3882344".
            firstLine = bufferedReader.readLine()?.split("\\s+".toRegex())?.toTypedArray()?.get(1)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        try {
            if (firstLine != null && !firstLine.contains(":")) {
                val memorySizeKB = firstLine.toFloat()
                // Divides the kilobytes by 1048576 and rounds up, so 3882344 / 1048576 ≈ 3.7 gives
                // "4GB".
                memorySizeGB = kotlin.math.ceil(memorySizeKB / 1048576).toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "${memorySizeGB}GB"
    }

}

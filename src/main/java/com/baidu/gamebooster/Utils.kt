/*
 * Stateless display helpers: byte counts to KB/MB/GB text, epoch values and offset-stamped date
 * strings to readable dates, seconds to counters, cents to yuan, and single-character checks. The
 * string-parsing date helpers expect text ending in +08:00 and return an empty string when parsing
 * fails.
 */
package com.baidu.gamebooster

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.text.NumberFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object Utils {
    fun formatMBAndGB(byteSize: Long): String {
        val kb = byteSize / 1024.0
        // Units step by 1024 but switch at 1000, so 500000 bytes gives 488KB, while 1048000 bytes
        // is 1023.4 KB and prints as 1.0MB.
        if (kb < 1000) {
            return "%dKB".format(kb.toInt())
        }
        val mb = kb / 1024.0
        if (mb < 1000) {
            return "%.1fMB".format(mb.toFloat())
        }
        val gb = mb / 1024.0
        return "%.1fGB".format(gb.toFloat())
    }

    fun getDeviceBrand(): String {
        return Build.BRAND.lowercase(Locale.getDefault())
    }

    fun getDateTime(ts: Long): String {
        val toFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        return toFormat.format(Date(1000 * ts))
    }

    fun formatDateTime(str: String, format: String?): String {
        var format = format
        val defaultFormat = "yyyy-MM-dd HH:mm:ss"
        if (format == null || format == "") {
            format = defaultFormat
        }
        // The +08:00 is matched as literal text, not read as an offset, so the time is interpreted
        // in the device's default zone; any other suffix fails and yields "".
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00")
        val sdf2 = SimpleDateFormat(format)
        try {
            // Strips fractional seconds first, e.g. "2021-05-01T10:20:30.123+08:00" becomes
            // "2021-05-01T10:20:30+08:00".
            val str1 = str.replace("\\.\\d+".toRegex(), "")
            val date = sdf.parse(str1)
            return sdf2.format(date)
        } catch (e: Exception) {
        }
        return ""
    }

    fun getDateTime2(str: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            val str1 = str.replace("\\.\\d+".toRegex(), "")
            val date = sdf.parse(str1)
            return sdf2.format(date)
        } catch (e: Exception) {
        }
        return ""
    }

    fun getDateDay(str: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00")
        val sdf2 = SimpleDateFormat("yyyy.MM.dd")
        try {
            val str1 = str.replace("\\.\\d+".toRegex(), "")
            val date = sdf.parse(str1)
            return sdf2.format(date)
        } catch (e: Exception) {
        }
        return ""
    }

    fun strToTimestamp(date: String): Long {
        // No exception is caught here: on a non-matching string this parse overload returns null,
        // so reading time throws.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00").parse(date, ParsePosition(0)).time
    }

    fun timestampToString(time: Long): String {
        return SimpleDateFormat("yyyy.MM.dd").format(time)
    }

    fun getCurrentTimestamp(): Long {
        // Round-tripping through a pattern without milliseconds truncates the current time to
        // whole seconds.
        val curDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00").format(Date())
        return strToTimestamp(curDate)
    }

    /**
     * Days absorb the overflow, so hours wrap at 24. For example, 90061 seconds gives d=1, h=1,
     * m=1, s=1, printed as "01:01:01:01".
     */
    fun convertSecondsToHMmSs(seconds: Long): String {
        val s = seconds % 60
        val m = seconds / 60 % 60
        val h = seconds / 3600 % 24
        val d = seconds / 86400
        return "%02d:%02d:%02d:%02d".format(d, h, m, s)
    }


    fun convertCentToYuan(cent: Long): String {
        val numberFormat = NumberFormat.getInstance()
        return numberFormat.format(cent * 1.0 / 100).toString()
    }

    fun convertSecondsToDays(seconds: Long): String {
        val d = seconds / 86400
        return "%d".format(d)
    }

    fun isLetter(c: Char): Boolean {
        val regex = "[a-zA-Z]"
        val p = Pattern.compile(regex)
        val m = p.matcher(c.toString())
        return m.matches()
    }

    fun isDigital(c: Char): Boolean {
        val regex = "[0-9]*"
        val p = Pattern.compile(regex)
        val m = p.matcher(c.toString())
        return m.matches()
    }

    fun getPackageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    fun isChinese(c: Char): Boolean {
        return c in '\u4e00'..'\u9fa5'
    }
}

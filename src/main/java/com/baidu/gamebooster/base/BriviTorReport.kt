/*
 * Reports app activity through BoosterEngine in a background loop and keeps a small file listing
 * the days the app was used. run starts one IO coroutine that reports, waits thirty minutes and
 * repeats, and it keeps that coroutine in job so a second loop cannot start while the first is
 * active. recordDate is separate from the loop: it adds today's date to the "dau" file in the
 * external cache directory only when no line already holds that date.
 */
package com.baidu.gamebooster.base

import android.content.Context
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.BuildConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BriviTorReport {
    /**
     * Holds the reporting coroutine between calls, so run can tell whether a loop is still active.
     */
    private var job: Job? = null
    fun run(ip: String, installDate: String, padCode: String, cuid: String, uniqueId: String) {
        // While a loop is active, a new call does nothing, and its ip and id arguments are never
        // reported.
        if (job != null && job!!.isActive) {
            return
        } else {
            job = null
        }
        job = GlobalScope.launch(Dispatchers.IO) {
            while (true) {
                BoosterEngine.reportAppActiveTask(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, ip, installDate, padCode, cuid, uniqueId)
                // 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes between reports. The loop
                // has no exit, so it stops only if job is cancelled.
                delay(1000 * 60 * 30)
            }
        }
    }

    fun recordDate(context: Context) {
        try {
            // The eight-digit year-month-day pattern makes each day a single fixed-width string,
            // matched below with contains.
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            val format = simpleDateFormat.format(Date())
            val recordFile = File(context.externalCacheDir, "dau")
            if (!recordFile.exists()) {
                recordFile.appendText("$format\n")
            } else {
                var append = true
                // Reads every line. Any line that contains today's string clears append, so
                // repeated calls on one day add nothing.
                recordFile.forEachLine {
                    if (it.contains(format)) {
                        append = false
                    }
                }
                if (append) {
                    recordFile.appendText("$format\n")
                }
            }
        } catch (e: Exception) {
            // File errors are printed and swallowed, so callers never receive an exception from
            // this method.
            e.printStackTrace()
        }
    }
}

/*
 * Runs shell commands on a background coroutine and passes their standard output, joined into one
 * string, to a callback. Each helper builds a /system/bin/sh -c pipeline and hands its callback to
 * run, so results arrive later on an IO thread, not on the caller's thread.
 */
package com.baidu.gamebooster.boosterengine.utils

import android.os.Build
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CmdUtils {

    /**
     * Returns at once; cb gets an empty string if starting or reading the process throws.
     */
    fun run(cmd: Array<String>, cb: (String) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            var process: Process? = null
            try {
                val sb = StringBuilder()
                val sb2 = StringBuilder()
                var line: String?
                process = Runtime.getRuntime().exec(cmd)
                val br = BufferedReader(InputStreamReader(process.inputStream))
                val br2 = BufferedReader(InputStreamReader(process.errorStream))
                // The trimmed raw string adds the line plus one newline, and trimIndent also
                // strips the line's own leading whitespace.
                while (br.readLine().also { line = it } != null) {
                    sb.append(
                        """
                        $line

                        """.trimIndent()
                    )
                }
                while (br2.readLine().also { line = it } != null) {
                    sb2.append(
                        """
                        $line

                        """.trimIndent()
                    )
                }

                process.waitFor()
                Log.d("******", "exitValue:" + process.exitValue())
                Log.d("******", "sb2:$sb2")
                // Removing every newline joins the output lines with no separator, so lines "a"
                // and "b" reach cb as "ab".
                cb(sb.toString().replace("\n", ""))
            } catch (e: Exception) {
                e.printStackTrace()
                cb("")
            } finally {
                process?.let {
                    runCatching { it.outputStream.close() }
                    runCatching { it.inputStream.close() }
                    runCatching { it.errorStream.close() }
                    it.destroy()
                }
            }
        }
    }

    fun runGetIpAtBriviTor(cb: (String) -> Unit) {
        // The command runs through /system/bin/sh, which every API level has.
        run(arrayOf("/system/bin/sh", "-c", "ip addr |grep \"global eth0\" |awk '{print\$2}' |awk -F'/' '{print\$1}'"), cb)
    }

    fun runGetDeviceId(cb: (String) -> Unit) {
        run(arrayOf("/system/bin/sh", "-c", "getprop persist.padcode"), cb)
    }

    fun runGetIsBriviTor(cb: (Boolean) -> Unit) {
        // Above API 23 the search is for "business", otherwise for the other service name; true
        // just means grep printed something, so a failed command gives false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            run(arrayOf("/system/bin/sh", "-c", "service list | grep business")) {
                cb(it.isNotEmpty())
            }
        } else {
            run(arrayOf("/system/bin/sh", "-c", "service list | grep BrivitorRomService")) {
                cb(it.isNotEmpty())

            }
        }
    }
}

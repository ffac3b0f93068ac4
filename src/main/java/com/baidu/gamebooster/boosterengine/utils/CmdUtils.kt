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
     * Runs cmd on an IO coroutine. cb is called on that background thread with stdout, all
     * newlines removed, or with "" if anything throws.
     */
    fun run(cmd: Array<String>, cb: (String) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val sb = StringBuilder()
                val sb2 = StringBuilder()
                var line: String?
                val process: Process = Runtime.getRuntime().exec(cmd)
                val br = BufferedReader(InputStreamReader(process.inputStream))
                val br2 = BufferedReader(InputStreamReader(process.errorStream))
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

                // Waits for exit so exitValue() can be read. The exit code is only logged and
                // never passed to cb, so a nonzero exit still reports whatever stdout held.
                process.waitFor()
                Log.d("******", "exitValue:" + process.exitValue())
                Log.d("******", "sb2:$sb2")
                cb(sb.toString().replace("\n", ""))
            } catch (e: Exception) {
                e.printStackTrace()
                cb("")
            }
        }
    }

    fun runGetIpAtBriviTor(cb: (String) -> Unit) {
        // Above API M the command runs through /bin/sh, otherwise through /system/bin/sh.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            run(arrayOf("/bin/sh", "-c", "ip addr |grep \"global eth0\" |awk '{print\$2}' |awk -F'/' '{print\$1}'"), cb)
        } else {
            run(arrayOf("/system/bin/sh", "-c", "ip addr |grep \"global eth0\" |awk '{print\$2}' |awk -F'/' '{print\$1}'"), cb)
        }
    }

    fun runGetDeviceId(cb: (String) -> Unit) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            run(arrayOf("/bin/sh", "-c", "getprop persist.padcode"), cb)
        } else {
            run(arrayOf("/system/bin/sh", "-c", "getprop persist.padcode"), cb)
        }

    }

    fun runGetIsBriviTor(cb: (Boolean) -> Unit) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            run(arrayOf("/bin/sh", "-c", "service list | grep business")) {
                // True when grep printed anything. An empty match and a failed command both give
                // false.
                cb(it.isNotEmpty())
            }
        } else {
            run(arrayOf("/system/bin/sh", "-c", "service list | grep BrivitorRomService")) {
                cb(it.isNotEmpty())

            }
        }
    }
}

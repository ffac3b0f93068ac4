/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, builds a report
 * from build and device fields plus the stack-trace chain. The report is written to a timestamped
 * file on external storage when both storage permissions are granted, then handed to
 * `CrashService` through an Intent. `init` must be called on the singleton before any crash; it
 * remembers the previously installed handler so that handler still runs after the report. An
 * exception whose message contains the finalizer timeout text takes a separate path: the runtime's
 * daemon threads are stopped and restarted by reflection, with no report and no call to the
 * previous handler.
 */
package com.baidu.gamebooster.crash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.util.Log
import androidx.core.content.ContextCompat
import com.baidu.gamebooster.G
import com.baidu.ybb.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.Thread.UncaughtExceptionHandler
import java.lang.Thread.sleep
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat

class CrashHandler private constructor() : UncaughtExceptionHandler {

    private var mDefaultHandler: UncaughtExceptionHandler? = null
    private var mApplicationContext: Context? = null

    /**
     * Call once: a second call would store this same object as `mDefaultHandler`, so the
     * delegation below would call back into this handler.
     */
    fun init(context: Context) {
        // The application context lives as long as the process, so the singleton does not keep a
        // shorter-lived context reachable.
        mApplicationContext = context.applicationContext
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // Decided only by the message text; a null message falls through to normal reporting.
        if (ex.message?.contains("finalize() timed out after") == true){
            restartDaemons()
        }else{
            handleException(ex)
            // Reporting writes the log file and starts CrashService; the previous handler then
            // decides how the process ends.
            if (mDefaultHandler != null) {
                mDefaultHandler!!.uncaughtException(thread, ex)
            } else {
                // Without a previous handler, waits 3000 ms and then kills its own process; an
                // interruption is caught and the thread's interrupt flag is set again, and the
                // kill still happens.
                try {
                    sleep(3000)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Thread.currentThread().interrupt()
                }
                Process.killProcess(Process.myPid())
            }
        }
    }

    private fun handleException(ex: Throwable): Boolean {
        val crashString =
            StringBuffer().append(collectDeviceInfo()).append(readThrowableCause(ex)).toString()
        saveCrashMessage(crashString)
        callReportCrashService(crashString)
        // Always true; the caller ignores the value.
        return true
    }

    private fun collectDeviceInfo(): String {
        val infos = HashMap<String, String>()
        infos["VERSION_NAME"] = BuildConfig.VERSION_NAME
        infos["VERSION_CODE"] = BuildConfig.VERSION_CODE.toString()
        mApplicationContext?.run {
            infos["CHANNEL"] = G.getChannel(this)
        }
        infos["CUID"] = G.cuid
        infos["CRASH_DATETIME"] = "${System.currentTimeMillis()}"
        // Reads every field declared on `Build` by reflection; a field that cannot be read is
        // skipped after its stack trace is printed.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] =
                    if (field.name == "SUPPORTED_ABIS" || field.name == "SUPPORTED_32_BIT_ABIS" || field.name == "SUPPORTED_64_BIT_ABIS"
                    )
                        // These fields hold arrays, so `Arrays.toString` gives e.g. "[arm64-v8a,
                        // armeabi-v7a]" rather than an array identity string.
                        Arrays.toString(field.get(null) as Array<*>)
                    else
                        "${field.get(null)}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val sb = StringBuffer()
        // Sorting by key makes the report's line order independent of `HashMap` iteration order.
        for (entry in infos.entries.sortedWith(Comparator<Map.Entry<String, String>> { p0, p1 ->
            p0.key.compareTo(p1.key)}))
        {
            sb.append(entry.key).append("=").append(entry.value).append("\n")
        }
        return sb.toString()
    }

    private fun readThrowableCause(ex: Throwable): String {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        // `printStackTrace` already prints "Caused by" sections, so the loop below makes each
        // cause appear a second time with its own full trace.
        ex.printStackTrace(printWriter)
        var cause: Throwable? = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        return writer.toString()
    }

    private fun saveCrashMessage(crashMessage: String) {
        // Returns silently without a context or either storage permission; the report is still
        // sent to the service afterward.
        if (mApplicationContext == null) return
        if (ContextCompat.checkSelfPermission(
                mApplicationContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        if (ContextCompat.checkSelfPermission(
                mApplicationContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        var fos: FileOutputStream? = null
        try {
            val sdDir = Environment.getExternalStorageDirectory()
            val logPath = sdDir.absolutePath
            // Log directory under the external storage root, created with any missing parents.
            val crashFileDir = File(logPath, "/RFBooster/log")
            if (!crashFileDir.exists()) {
                crashFileDir.mkdirs()
            }

            // Names have one-second resolution, so two crashes in the same second map to one file,
            // and `FileOutputStream` overwrites it.
            val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA)
            val timestamp = formatter.format(Date())
            val fileName = "crash-$timestamp.log"

            val crashFile = File(crashFileDir, fileName)
            if (!crashFile.exists()) {
                crashFile.createNewFile()
            }
            fos = FileOutputStream(crashFile)
            fos.write(crashMessage.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The whole report travels as the "crash" string extra; any `Exception` or `Error` from
     * starting the service, including a null context failing the `!!`, is only logged.
     */
    private fun callReportCrashService(crashMessage: String) {
        Log.e("crash", "callReportCrashService")
        try {
            val intent = Intent(mApplicationContext!!, CrashService::class.java)
            intent.putExtra("crash", crashMessage)
            mApplicationContext!!.startService(intent)
        } catch (e: Exception) {
            Log.d("crash", "exception $e")
        } catch (e: Error) {
            Log.d("crash", "error $e")
        }
    }

    /**
     * Calls the static `stop` and then `start` of the hidden `java.lang.Daemons` class; any
     * reflective failure is printed and ignored.
     */
    private fun restartDaemons() {
        try {
            val daemons = Class.forName("java.lang.Daemons")
            val stopMethod = daemons.getMethod("stop")
            val startMethod = daemons.getMethod("start")
            stopMethod.invoke(daemons)
            startMethod.invoke(daemons)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Created once on first access under a lock; with the private constructor, this is the
         * only instance.
         */
        val instance: CrashHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }
    }

}

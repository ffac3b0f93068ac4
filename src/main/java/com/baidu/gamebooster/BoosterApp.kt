/*
 * BoosterApp stores itself in a static holder on creation and installs the crash handler only in
 * the main process. Other code is expected to call callBriviTorInit and callInit. callBriviTorInit
 * waits on three CmdUtils callbacks to decide whether the device is a cloud machine, then fills
 * G's device id, cuid and ip. callInit starts BoosterEngine, AppStat, MobSDK and BriviTorSdk at
 * most once. The engine receives whatever G.cuid and G.isBriviTor hold when callInit runs, so the
 * order of the two calls decides the values it gets.
 */
package com.baidu.gamebooster

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.sourcedata.UserDataSource
import com.baidu.gamebooster.boosterengine.utils.CmdUtils
import com.baidu.gamebooster.boosterengine.utils.LogUtils
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.crash.CrashHandler
import com.baidu.ybb.BuildConfig
import com.mob.MobSDK
import com.brivitor.sdk.BriviTorSdk

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BoosterApp : MultiDexApplication() {

    companion object {
        /**
         * Set in onCreate. getContext throws a NullPointerException if it is called before then.
         */
        var APPLICATION: Application? = null

        fun getContext(): Context {
            return APPLICATION!!
        }
    }

    override fun onCreate() {
        Log.d("********", "BoosterApp.onCreate")

        super.onCreate()
        // Assigned right after super.onCreate, so getContext works for any code that runs later in
        // this process.
        APPLICATION = this

        // Secondary processes of the app, whose process name differs from the package name, skip
        // the crash handler.
        if (isAppProcess()) {
            CrashHandler.instance.init(this)
        }
    }

    /**
     * Looks up this pid among the running app processes and compares that entry's name with
     * packageName. It returns false when the list is null, when no entry matches, or when any
     * Throwable is thrown.
     */
    private fun isAppProcess(): Boolean {
        try {
            val pid = android.os.Process.myPid()
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val proc = am.runningAppProcesses
            if (proc != null) {
                for (p in proc) {
                    if (p.pid == pid && packageName == p.processName) {
                        return true
                    }
                }
            }
        } catch (e: Throwable) {
            //ignore
        }
        return false
    }

    /**
     * Set only at the very end of init. An early return such as the no-network case leaves it
     * false, so a later callInit tries again.
     */
    private var inited = false
    private fun isOk(): Boolean {
        return getSharedPreferences("login", 0).getBoolean("agree_ok", false)
    }

    suspend fun callBriviTorInit() {
        //是不是云机
        G.run {
            // Each suspendCoroutine stays suspended until its CmdUtils callback calls resume.
            // Inside G.run, bare isBriviTor, briviTorDeviceId and briviTorIp are G's fields.
            isBriviTor = suspendCoroutine { continuation ->
                CmdUtils.runGetIsBriviTor {
                    continuation.resume(it)
                }
            }
            //云机就拿id
            if (G.isBriviTor) {
                val id = suspendCoroutine<String> { continuation ->
                    CmdUtils.runGetDeviceId {
                        continuation.resume(it)
                    }
                }
                // If the device reports itself as a cloud machine but its id lacks "VM", it is
                // treated as an ordinary device. For example, an id "VM123" becomes both
                // briviTorDeviceId and cuid, while an id "ABC" clears the flag and cuid falls back
                // to the device UUID.
                if (!id.contains("VM")) { //这里再判断一次是否是云机
                    isBriviTor = false
                    briviTorDeviceId = ""
                    G.cuid = UserDataSource.getDeviceUUID(applicationContext)
                } else {
                    briviTorDeviceId = id
                    G.cuid = id
                }
            } else {
                G.cuid = UserDataSource.getDeviceUUID(applicationContext)
            }
            // This reads isBriviTor after the possible reset above, so the ip is fetched only when
            // both checks agree.
            if (isBriviTor) {
                briviTorIp = suspendCoroutine {
                    CmdUtils.runGetIpAtBriviTor { ip ->
                        it.resume(ip)
                    }
                }
            } else {
                briviTorIp = ""
            }
        }
    }

    fun callInit() {
        init()
    }

    /**
     * Logs the block's elapsed milliseconds under its tag. If the block throws, the exception
     * propagates and nothing is logged.
     */
    private fun runWithTime(tag: String, block: () -> Unit) {
        val time = System.currentTimeMillis()
        block()
        Log.d("@@@@@@", "time:$tag:" + (System.currentTimeMillis() - time))
    }

    private fun init() {
        if (inited) return
        // Logging is enabled only on the "mother" channel, the same test the SDK flags below use.
        LogUtils.setLogEnable(G.isTest(applicationContext))

        if (!NetworkUtils.isNetworkConnected(this)) {
            return
        }

        // Reads G.cuid and G.isBriviTor as they are now. Before callBriviTorInit finishes, cuid
        // is still empty.
        runWithTime("BoosterEngine") {
            BoosterEngine.onApplicationCreate(
                this,
                "com.brivitor.booster",
                G.getChannel(applicationContext),
                BuildConfig.VERSION_NAME,
                G.cuid,
                G.isTest(applicationContext),
                G.isBriviTor
            )
        }

        runWithTime("mtj") {
            AppStat.init(this)
        }

        runWithTime("MobSDK") {
            MobSDK.submitPolicyGrantResult(true, null)
        }

        runWithTime("redLogin") {
            BriviTorSdk.init(
                this,
                G.isTest(applicationContext),
                G.isBriviTor,
                0,
                "com.brivitor.booster",
                "com.brivitor.booster."
                        + G.getChannel(applicationContext),
                BuildConfig.VERSION_CODE,
                BuildConfig.VERSION_NAME
            )
        }
        // Reached only if all four steps return normally. If any step throws, inited stays false
        // and the next callInit reruns every step, including those that already ran.
        inited = true
    }
}

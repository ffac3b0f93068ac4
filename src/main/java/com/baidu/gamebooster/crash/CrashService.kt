/*
 * Reports crash text passed to this service once the app's initialisation has run. onCreate starts
 * BoosterApp's two init calls on the IO dispatcher and keeps the resulting Deferred.
 * onStartCommand takes the "crash" string extra and, on the main dispatcher, reports it through
 * StatisticsHelper at once if init has finished, or after awaiting that Deferred otherwise.
 */
package com.baidu.gamebooster.crash

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.stat.StatisticsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CrashService : Service() {

    /**
     * Job started in onCreate. It is assigned only when the main-dispatched coroutine runs. Its
     * result of 1 signals finished init to waiting reports.
     */
    private var await: Deferred<Int>? = null
    inner class CrashBinder : Binder()

    private var isInit: Boolean = false

    override fun onBind(intent: Intent): IBinder {
        return CrashBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("crash", "onCreate")
        CoroutineScope(Dispatchers.Main).launch {
            await = async(Dispatchers.IO) {
                Log.d("crash", "onCreate init before")
                (applicationContext as BoosterApp).callBriviTorInit()
                (applicationContext as BoosterApp).callInit()
                Log.d("crash", "onCreate init end")
                // Set before returning 1, so later start commands report directly instead of
                // awaiting.
                isInit = true
                1
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("crash", "onStartCommand ready to report crash log")
        // With no intent or no "crash" extra, nothing is logged or reported.
        val report = intent?.getStringExtra("crash")
        report?.let {
            Log.e("crash", report)
            CoroutineScope(Dispatchers.Main).launch {
                if (isInit) {
                    Log.d("crash", "onStartCommand report before")
                    StatisticsHelper.statisticsCrashInfo(report)
                } else {
                    // Wait for initialisation to finish before reporting
                    if (await != null) {
                        // Suspends without blocking the main thread until both init calls return.
                        if (await!!.await() == 1) {
                            Log.d("crash", "onStartCommand report before")
                            StatisticsHelper.statisticsCrashInfo(report)
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}

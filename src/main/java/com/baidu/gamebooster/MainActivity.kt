/*
 * Sets up the main screen once per process and ties app-wide services to its lifecycle. onCreate
 * either hands off to LoadActivity when restoring after a forced kill, or adds MainFragment and
 * launches independent lifecycleScope coroutines. These cover start reports, the update check,
 * float menu setup, the float ball's first visibility and a stat report of installed packages;
 * most catch their own exceptions so one failure does not stop the others. The companion instance
 * lets other screens use this activity's scope to toggle keep-screen-on. Later resumes recheck
 * only forced updates, and onDestroy tears down the engine, menu and the download receiver
 * registered in onCreate.
 */
package com.baidu.gamebooster

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.baidu.gamebooster.base.AppUpdate
import com.baidu.gamebooster.base.BriviTorReport
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.receiver.WebDownReceiver
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.boostertranslate.BoosterTranslate
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.helper.UserIdCardHelper
import com.baidu.gamebooster.stat.StatisticsHelper
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.fragment.MainFragment
import com.baidu.gamebooster.ui.toast.CommonToast
import com.baidu.ybb.BuildConfig
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar
import com.brivitor.sdk.LoginBriviTorCallback
import com.brivitor.sdk.BriviTorSdk
import com.brivitor.sdk.user.bean.LoginErrorBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Hosts MainFragment and starts app-wide setup: booster engine, update checks, the float menu,
 * BriviTor login and reports, and the download-complete receiver.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Created on every onCreate but added only on a fresh start; after recreation the fragment
     * manager restores its saved copy, so this field is then not the fragment on screen.
     */
    private lateinit var mainFragment: MainFragment
    /**
     * True until the first onResume, which directly follows onCreate's own update check and is
     * therefore skipped.
     */
    private var isFirst: Boolean = true
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private var clickTime: Long = 0
    /**
     * Set by registerReceivers and cleared only after a successful unregister in onDestroy, which
     * keeps the receiver from being registered twice.
     */
    private var mWebDownReceiver: WebDownReceiver? = null

    companion object {
        /**
         * Latest created MainActivity; checkCurrentBoosterApp borrows its lifecycleScope and does
         * nothing while it is null.
         */
        var instance: MainActivity? = null

        /**
         * Keeps the given activity's screen on while the current booster app is a HostApp and
         * clears the flag when there is none; any other app type leaves the flag as it is. The
         * work runs in the main activity's scope, so it is cancelled when that activity is
         * destroyed, not when the passed one is.
         */
        fun checkCurrentBoosterApp(activity : AppCompatActivity){
            instance?.run {
                lifecycleScope.launch {
                    try {
                        val boosterApp = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()
                        if (boosterApp == null) {
                            screenOff(activity)
                        } else if (boosterApp is HostApp) {
                            screenOn(activity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the restore check, so instance points at this activity even when it finishes
        // at once below.
        instance = this
        ImmersionBar.with(this)
            .statusBarColor(R.color.ybb_main_color_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_main)
        //映道箱的初始化
        BoosterEngine.onMainActivityCreate(this)
        //如果是被系统杀死后恢复的进程，会先进入到Load Acivity
        if(G.isSystemForceKilledRestore()){
            startActivity(Intent(this, LoadActivity::class.java))
            overridePendingTransition(0, 0)
            this.finish()
            // Returning here skips G.mainActivityInit and every registration below, so this
            // finishing instance starts no coroutines and holds no receiver for onDestroy to
            // remove.
            return
        }
        try {
            // VPN rebinding and start reports run only on the first creation in a process;
            // recreated activities skip them.
            if(!G.isMainActivityInit()){
                //VPN服务仍在运行时，重新绑定
                if(BoosterEngine.isVPNServiceRunning()){
                    try{
                        if(!BoosterEngine.isBindVpnService()){
                            BoosterEngine.bindVpnService()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

                // The start report and BriviTorReport.run sit in separate try blocks so a failure
                // in the first does not skip the second.
                lifecycleScope.launch {
                    try {
                        Log.d("******", "ip:${G.briviTorIp}")
                        Log.d("******", "isBriviTor:${G.isBriviTor}")
                        // reportAppStart launches its own coroutine, so BriviTorReport.run is not
                        // held up by it.
                        reportAppStart(
                            G.briviTorIp,
                            Utils.getPackageInfo(this@MainActivity).firstInstallTime.toString(),
                            G.briviTorDeviceId,
                            G.cuid
                        )
                    } catch (E: Exception) {
                        E.printStackTrace()
                    }
                    try {
                        BriviTorReport.run(
                            G.briviTorIp,
                            Utils.getPackageInfo(this@MainActivity).firstInstallTime.toString(),
                            G.briviTorDeviceId,
                            G.cuid,
                            BriviTorSdk.getInstance().let {
                                // Resolves the user id to a logged-in user's non-empty uniqueId; a
                                // logged-out user, missing userInfo, empty id or any exception all
                                // give an empty string.
                                try {
                                    if (!(it.isUserNotLogin)) {
                                        BriviTorSdk.getInstance().userInfo?.let {
                                            if (it.uniqueId == null || TextUtils.isEmpty(it.uniqueId)) {
                                                ""
                                            } else {
                                                it.uniqueId
                                            }
                                        } ?: ""
                                    } else {
                                        ""
                                    }
                                } catch (E: Exception) {
                                    ""
                                }
                            }
                        )
                    } catch (E: Exception) {
                        E.printStackTrace()
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Marked after the try, so even a failure in the block above counts as initialized and
        // later creations skip it.
        G.mainActivityInit()

        mainFragment = MainFragment()
        // Added only on a fresh start; on recreation the fragment manager re-adds the saved
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.main_container, mainFragment).commit()

        //版本更新
        AppUpdate.init(this)
        // HAS_NEW opens the optional update dialog and FORCE_NEW the forced one, which passes true
        // to showAppUpdateProgress; the download starts only when the dialog returns true, and any
        // other state does nothing.
        lifecycleScope.launch {
            try {
                val state = AppUpdate.checkUpdate()
                if (state == AppUpdate.RemoteAppState.HAS_NEW) {
                    AppUpdate.currentClientUpdateInfo?.let { info ->
                        if (CommonDialog.showAppUpdateDialog(this@MainActivity, BuildConfig.VERSION_NAME, info.mVername, info.mChangelog)) {
                            AppUpdate.startDownload()
                            CommonDialog.showAppUpdateProgress(this@MainActivity, false)
                        }
                    }
                } else if (state == AppUpdate.RemoteAppState.FORCE_NEW) {
                    AppUpdate.currentClientUpdateInfo?.let { info ->
                        if (CommonDialog.showForceAppUpdateDialog(this@MainActivity, BuildConfig.VERSION_NAME, info.mVername, info.mChangelog)) {
                            AppUpdate.startDownload()
                            CommonDialog.showAppUpdateProgress(this@MainActivity, true)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Each network change waits one second before checking, so a connection that comes back
        // within that second raises no warning; only a still-missing network shows the toast and
        // stops a running VPN.
        BoosterEngine.networkChangeEvent.observe(this) {
            lifecycleScope.launch {
                delay(1000)
                if (!NetworkUtils.isNetworkConnected(this@MainActivity)) {
                    Log.d("@@@@@111", "网络异常，请检查网络设置")
                    CommonToast.show(this@MainActivity, "网络异常，请检查网络设置")
                    if(BoosterEngine.isVpnRunning()){
                        BoosterEngine.stopVpn()
                    }
                }
            }
        }

        lifecycleScope.launch {
            try{
                // Passes three dialog callbacks plus the VPN auth check and VPN request; every
                // callback except the auth check returns false when its call throws instead of
                // letting the exception escape.
                BoosterMenu.onMainActivityCreate(
                    this@MainActivity,
                    boostFloatPermissionDialog = {
                        try {
                            CommonDialog.showBoostFloatPermissionDialog(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    },
                    boostFloatOpenDialog = {
                        try {
                            CommonDialog.showBoostFloatOpenDialog(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    },
                    mineFloatPermissionDialog = {
                        try {
                            CommonDialog.showMineFloatPermissionDialog(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    },
                    { BoosterEngine.isAuthVpn() },
                    { activity: Activity  ->
                        try {
                            BoosterEngine.requestVpn(activity)
                        }catch (e:Exception){
                            e.printStackTrace()
                            false
                        }
                    }
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        lifecycleScope.launch {
            try{
                // Polls every 100 ms until the menu service connects, giving up after 6000 ms,
                // about 60 polls; the timeout exception is caught below and leaves the ball's
                // visibility unchanged.
                withTimeout(6000){
                    while (!BoosterMenu.isServiceConnected()){
                        delay(100)
                    }
                    if(BoosterMenu.isFloatBallOpen()){
                        BoosterMenu.show()
                    }else{
                        BoosterMenu.hide()
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // Auto login runs only for an existing session; the id card lookup starts only after it
        // completes, and login errors are ignored.
        if (!BriviTorSdk.getInstance().isUserNotLogin) {
            BriviTorSdk.getInstance()
                .autoLogin(this, object : LoginBriviTorCallback {
                    override fun onError(loginErrorBean: LoginErrorBean) {}
                    override fun onComplete() {
                        lifecycleScope.launch {
                            UserIdCardHelper.findIdCardInfo(this@MainActivity)
                        }
                    }
                })
        }
        if (G.isBriviTor){
            BriviTorSdk.getInstance().checkUpdateAccountSyn(G.briviTorDeviceId)
        }
        BriviTorSdk.getInstance().getOneLoginConfig()

        registerReceivers()

        lifecycleScope.launch {
            // Sent on every creation, not only the first in a process as the start reports are,
            // and without a try block around it.
            var packages = BoosterEngine.boosterAppRepository.getAllInstalledAppPackages()
            val jsonObject = JSONObject().fluentPut("appInfo", packages)
            StatisticsHelper.statisticsStatInfo("userApps", jsonObject)
        }

    }
    /**
     * Returns early when a receiver is already held, so a second call does not register
     * WebDownReceiver twice.
     */
    fun registerReceivers(){
        if(mWebDownReceiver!=null)
            return

        mWebDownReceiver = WebDownReceiver()
        var filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Listens only for DownloadManager's download-complete broadcast.
        registerReceiver(mWebDownReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // Recorded on every resume, including the first, because it runs before the isFirst skip.
        BriviTorReport.recordDate(this)

        if (isFirst) {
            isFirst = false
            return
        }

        doWhenResume()
    }

    /**
     * Skips the check while an update download is in progress, so coming back during a download
     * does not reopen the dialog; only FORCE_NEW is acted on here, while optional updates are
     * offered only in onCreate.
     */
    private fun doWhenResume() {
        lifecycleScope.launch {
            try {
                if (AppUpdate.downloading) {
                    return@launch
                }
                if(AppUpdate.checkUpdate()==AppUpdate.RemoteAppState.FORCE_NEW) {
                    AppUpdate.currentClientUpdateInfo?.let { info->
                        if (CommonDialog.showForceAppUpdateDialog(this@MainActivity, BuildConfig.VERSION_NAME, info.mVername, info.mChangelog)) {
                            AppUpdate.startDownload()
                            CommonDialog.showAppUpdateProgress(this@MainActivity, true)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        BoosterEngine.onMainActivityDestroy()
        BoosterTranslate.onDestroy()
        BoosterMenu.onDestroy()
        Log.d("@@@@@@@", "MainActivity.onPause")

        // If unregister throws, the field stays set and the exception is only printed.
        mWebDownReceiver?.run {
            try {
                unregisterReceiver(this)
                mWebDownReceiver = null
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //映道箱处理请求代理回调
        BoosterEngine.onMainActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Enabled callbacks, such as fragment back handlers, take precedence; the double-press
        // exit applies only when none is enabled.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            //执行返回键处理回调
            super.onBackPressed()
        } else {
            // A press at 10,000 ms shows the toast and stores that time; one at 11,500 ms is 1,500
            // ms later and finishes, while one at 12,500 ms is 2,500 ms later and shows the toast
            // again with a new time.
            if (System.currentTimeMillis() - clickTime < 2000) {
                finish()
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
                clickTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Acts on the passed activity's window rather than this one, so companion callers can target
     * whichever screen they pass.
     */
    fun screenOn(activity: AppCompatActivity) {
        try{
            Log.d("###screenOn", activity.toString())
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun screenOff(activity: AppCompatActivity){
        try{
            Log.d("###screenOff", "screenOff")
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    //上报启动信息
    private fun reportAppStart(ip: String, installDate: String, padCode: String, cuid: String) {
        // Launches its own coroutine and returns at once, so the caller moves on without waiting;
        // version name and code come from BuildConfig.
        lifecycleScope.launch {
            try {
                // Uses the same empty-string fallback for the user id as the BriviTorReport call
                // in onCreate.
                BoosterEngine.reportAppStartTask(BuildConfig.VERSION_NAME,BuildConfig.VERSION_CODE,ip,installDate,padCode,cuid, BriviTorSdk.getInstance().let {
                    try {
                        if (!(it.isUserNotLogin)) {
                            BriviTorSdk.getInstance().userInfo?.let {
                                if (it.uniqueId == null || TextUtils.isEmpty(it.uniqueId)) {
                                    ""
                                } else {
                                    it.uniqueId
                                }
                            } ?: ""
                        } else {
                            ""
                        }
                    } catch (E: Exception) {
                        ""
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}

/*
 * Drives each game list item's action button and side links from the app's type and booster state.
 * It picks between a boost, register, download, update or install state, and wires the click
 * listeners for that state. handleBaseAppState and handleInstallApp choose the branch.
 * handleDownloadApp maps a download status code to a label, a progress value and listeners.
 * handleBooster sets the boost labels and attaches a BoosterClickListener. The object keeps no
 * state of its own: it reads the VPN flag, the current booster app and download progress from
 * BoosterEngine, and launches its work in the fragment's lifecycleScope.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.Utils
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.FakeApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.data.bean.SpecialApp
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.ui.dlg.UserIdCardDialogManager
import com.baidu.gamebooster.ui.toast.CommonToast
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no fields, so every call gets its views, context, fragment and page name as arguments.
 */
object AppCommon {

    /**
     * 检查网络连接
     */
    fun isNetworkConnected(context: Context): Boolean {
        // Besides returning the result, a failed check shows a long toast, so any caller that only
        // queries connectivity also shows that message.
        val isNetworkConnected = NetworkUtils.isNetworkConnected(context)
        if (!isNetworkConnected) {
            Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show()
        }
        return isNetworkConnected
    }

    /**
     * 设置加速按钮状态及点击事件
     */
    fun handleBooster(
        app: BaseApp,
        isBoosting: Boolean,
        isCurrentAppBoosting: Boolean,
        context: Activity,
        fragment: Fragment,
        appItemView: AppItemView,
        page: String
    ) {
        // The boosting check comes first, so an H5App that is being boosted shows 加速中 rather than
        // 注册; the second argument is always 0 here.
        if (isCurrentAppBoosting) {
            appItemView.setBtnStatusStyle("加速中", 0)
        } else if (app is H5App) {
            appItemView.setBtnStatusStyle("注册", 0)
        } else {
            appItemView.setBtnStatusStyle("加速", 0)
        }
        // The listener captures both flags as they were at bind time, so the item has to be
        // rebound before a later change in boost state reaches the click handler.
        appItemView.btnTv?.setOnClickListener(
            BoosterClickListener(fragment, appItemView, app, isBoosting, isCurrentAppBoosting, context, page)
        )
    }

    /**
     * 需要实名认证的app，未认证时弹出身份证认证弹窗
     */
    fun judgeShowIdentityAuth(
        app: BaseApp,
        isBoosting: Boolean,
        isCurrentAppBoosting: Boolean,
        context: Activity,
        fragment: Fragment,
        page: String
    ): Boolean {
        // Without user info it returns false and shows no dialog. The stored flag is keyed by the
        // user's uniqueId, so authentication is tracked per account.
        val userInfo = BriviTorSdk.getInstance().userInfo ?: return false
        val isUserAuthentication = context.getSharedPreferences("user_id_card", Context.MODE_PRIVATE)
            .getBoolean("isUserAuthentication" + userInfo.uniqueId, false)
        // Only apps with userScope 2 need authentication. The stat event runs in GlobalScope on
        // IO, so it is not cancelled with the fragment.
        if (app.userScope == 2 && !isUserAuthentication) {
            GlobalScope.launch(Dispatchers.IO) {
                showUserIdentityAuthEvent(context, page)
            }
            // On success the boost is retried through handleBoosterCore in the fragment's scope.
            // Returning true tells the caller to stop its own boost; if the dialog closes without
            // success, nothing further runs.
            UserIdCardDialogManager.showIdCardDialog(
                context,
                object : UserIdCardDialogManager.IdCardSuccessListener {
                    override fun successAuth() {
                        fragment.lifecycleScope.launch {
                            handleBoosterCore(app, isBoosting, isCurrentAppBoosting, context, fragment, page)
                        }
                    }
                })
            return true
        }
        return false
    }

    /**
     * 处理加速点击按钮
     */
    suspend fun handleBoosterCore(
        app: BaseApp,
        isBoosting: Boolean,
        isCurrentAppBoosting: Boolean,
        context: Activity,
        fragment: Fragment,
        page: String
    ) {
        // Launches a new coroutine and returns at once, so callers do not wait for the network
        // check or for runBoosterCore to finish.
        fragment.lifecycleScope.launch {
            if (!isNetworkConnected(context)) {
                return@launch
            }
            // ID check, switch from another boosted app, VPN consent and the boost screen.
            runBoosterCore(app, isBoosting, isCurrentAppBoosting, context, fragment, page)
        }
    }

    /**
     * 格式化下载状态
     */
    fun formatDownLoadStatus(sofar: Long, total: Long, speed: Int, downloadInfo: TextView) {
        // The speed is multiplied by 1024 before formatting, so it is in a unit 1024 times coarser
        // than sofar and total; for example, speed 512 is formatted as 524288.
        val downStr = Utils.formatMBAndGB(sofar) + "/" + Utils.formatMBAndGB(total) + "  "
        val speedStr = Utils.formatMBAndGB(speed.toLong() * 1024) + "/s"
        // 把数据添加
        val builder = SpannableStringBuilder()
        builder.append(downStr + speedStr)
        val colorSpan1 = ForegroundColorSpan(Color.parseColor("#FF02BFCF"))
        // The colour span starts right after the two trailing spaces of downStr and ends at the
        // text's end, so only the speed is coloured; with lengths 14 and 8 it covers 14..22.
        val itemTxt: Int = downStr.length
        val itemTxt2: Int = downStr.length + speedStr.length
        builder.setSpan(
            colorSpan1, itemTxt, itemTxt2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // 代表左右都不包括邊界
        downloadInfo.text = builder
    }

    /**
     * 检测App Store
     */
    fun checkAppStoreToStartDownload(
        app: DownloadApp,
        context: Context,
        fragment: Fragment,
        page: String,
        isUpdate: Boolean
    ) {
        // Calls the overload that takes context first, and only when the network check passes;
        // otherwise the user sees just the toast.
        fragment.lifecycleScope.launch {
            if (isNetworkConnected(context)) {
                checkAppStoreToStartDownload(context, app, fragment, page, isUpdate)
            }
        }
    }

    /**
     * 开始下载
     */
    fun startDownload(
        app: DownloadApp,
        context: Context,
        fragment: Fragment,
        page: String,
        isUpdate: Boolean
    ) {
        // Unlike checkAppStoreToStartDownload, this path does no network check before resuming the
        // download.
        fragment.lifecycleScope.launch {
            startDownloadCoroutine(context, app, isUpdate, page, fragment)
        }
    }

    /**
     * 删除下载
     */
    suspend fun delDownload(context: Context, app: DownloadApp, page: String) {
        // The stat event is sent before the engine call, so it is recorded even if the deletion
        // itself fails; a null packageName throws before either step.
        AppStat.eventAppDelPkg(context, app.packageName!!, page)
        BoosterEngine.delDownload(app)
    }

    /**
     * 安装
     */
    suspend fun install(context: Context, app: DownloadApp, page: String) {
        AppStat.eventAppInstall(context, app.packageName!!, page)
        BoosterEngine.install(context, app)
    }

    /**
     * 根据app类型刷新列表项状态
     */
    suspend fun handleBaseAppState(
        baseApp: BaseApp,
        context: Activity,
        fragment: Fragment,
        appItemView: AppItemView,
        page: String
    ) {
        // These views are reset on every bind, and each branch turns back on only what its state
        // needs.
        appItemView.setDelVisibility(false)
        appItemView.setDownloadInfoVisibility(false)
        appItemView.setUpdateInfoVisibility(false)
        // The first four types only load their icon here and then fall through to the common boost
        // setup after the when. DownloadApp returns from inside its own branch, and any other type
        // returns with the button untouched.
        when (baseApp) {
            is HostApp -> appItemView.loadIcon(baseApp.icon)
            is H5App -> appItemView.loadIcon(baseApp.icon)
            is FakeApp -> appItemView.loadIcon(baseApp.icon)
            is SpecialApp -> appItemView.loadIcon(baseApp.icon)
            is DownloadApp -> {
                appItemView.loadIcon(baseApp.icon)
                // The installed copy, looked up by package name, decides whether the item boosts
                // the local app or goes through the download flow.
                val installedApp = BoosterEngine.boosterAppRepository
                    .getInstalledAppByPackageName(baseApp.packageName!!)
                // Boosting counts only when the VPN runs and a current booster app exists; the
                // later !! calls depend on this short-circuit.
                val isBoosting = BoosterEngine.isVpnRunning() &&
                        BoosterEngine.boosterAppRepository.getCurrentBoosterApp() != null
                val isInstalledAppBoosting = installedApp != null && isBoosting &&
                        BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == installedApp
                val isInstalled = installedApp != null
                // 已安装的版本低于可下载的版本时需要更新
                val hasUpdate = installedApp != null && installedApp.versionCode < baseApp.verCode
                Log.d("*****", "isInstalled:$isInstalled")
                // When the installed app is up to date, the InstalledApp object, not the
                // DownloadApp, is handed to handleBooster, so boosting targets the local package.
                if (isInstalled && !hasUpdate) {
                    if (isInstalled) {
                        handleBooster(installedApp!!, isBoosting, isInstalledAppBoosting, context, fragment, appItemView, page)
                    }
                    return
                }
                // If downloading is not allowed, an app that is missing or outdated falls back to
                // a boost button bound to the DownloadApp itself.
                if (G.isCanDownload(context)) {
                    handleDownloadApp(context, fragment, appItemView, baseApp, page, hasUpdate)
                    return
                }
                val isCurrentAppBoosting = isBoosting &&
                        BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == baseApp
                handleBooster(baseApp, isBoosting, isCurrentAppBoosting, context, fragment, appItemView, page)
                return
            }
            else -> return
        }
        val isBoosting = BoosterEngine.isVpnRunning() &&
                BoosterEngine.boosterAppRepository.getCurrentBoosterApp() != null
        val isCurrentAppBoosting = isBoosting &&
                BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == baseApp
        handleBooster(baseApp, isBoosting, isCurrentAppBoosting, context, fragment, appItemView, page)
    }

    /**
     * 处理已安装app的状态
     */
    suspend fun handleInstallApp(
        context: Activity,
        fragment: Fragment,
        appItemView: AppItemView,
        baseApp: InstalledApp,
        page: String
    ) {
        // The update link's visibility is decided further down, once the catalog entry has been
        // checked.
        appItemView.setDownloadInfoVisibility(false)
        appItemView.setDelVisibility(false)
        appItemView.loadPackageIcon(baseApp.packageName!!)
        val downloadApp = BoosterEngine.boosterAppRepository
            .getDownloadAppByPackageName(baseApp.packageName!!)
        // Only a strictly higher catalog verCode counts as an update.
        val hasUpdate = downloadApp != null && downloadApp.verCode > baseApp.versionCode
        // With no catalog entry the status is 0, which counts as not downloading.
        val downloadAppStatus: Int = if (downloadApp != null) {
            BoosterEngine.getDownloadAppStatus(downloadApp).toInt()
        } else {
            0
        }
        // 更新包是否处于下载流程中
        val isDownloading = downloadAppStatus != 0 && downloadAppStatus != -3
        if (hasUpdate && !isDownloading) {
            appItemView.updateInfo?.setOnClickListener {
                checkAppStoreToStartDownload(downloadApp!!, context, fragment, page, hasUpdate)
            }
            appItemView.setUpdateInfoVisibility(true)
        } else {
            appItemView.setUpdateInfoVisibility(false)
        }
        // Example: status -2 makes isDownloading true, the update link is hidden and
        // handleDownloadApp shows 已暂停. With status 0, the item falls through to the boost button
        // and the update link stays visible.
        if (hasUpdate && (isDownloading || downloadAppStatus == -3)) {
            handleDownloadApp(context, fragment, appItemView, downloadApp!!, page, hasUpdate)
            return
        }
        val isBoosting = BoosterEngine.isVpnRunning() &&
                BoosterEngine.boosterAppRepository.getCurrentBoosterApp() != null
        val isCurrentAppBoosting = isBoosting &&
                BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == baseApp
        handleBooster(baseApp, isBoosting, isCurrentAppBoosting, context, fragment, appItemView, page)
    }

    /**
     * 根据下载状态刷新列表项
     */
    suspend fun handleDownloadApp(
        context: Activity,
        fragment: Fragment,
        appItemView: AppItemView,
        baseApp: DownloadApp,
        page: String,
        isHasUpdate: Boolean
    ) {
        // Status codes handled: -3 done, -2 paused, -1 error, 0 not downloaded, 1 and 6 waiting, 3
        // downloading; any other code is shown as paused.
        when (BoosterEngine.getDownloadAppStatus(baseApp).toInt()) {
            -3 -> {
                // 已下载完成
                appItemView.setBtnStatusStyle("安装", 100)
                appItemView.setDelVisibility(true)
                appItemView.btnTv?.isClickable = false
                appItemView.btnTv?.setOnClickListener {
                    fragment.lifecycleScope.launch {
                        install(context, baseApp, page)
                    }
                }
            }
            -2 -> {
                // Progress is sofar/total × 100, truncated; for example, 30 of 120 gives 25. With
                // both values 0, the division yields NaN, which toInt turns into 0.
                appItemView.setBtnStatusStyle(
                    "已暂停",
                    (BoosterEngine.getDownloadAppSoFar(baseApp) * 1.0
                            / BoosterEngine.getDownloadAppTotal(baseApp) * 100.0f).toInt()
                )
                appItemView.btnTv?.setOnClickListener {
                    startDownload(baseApp, context, fragment, page, isHasUpdate)
                }
                appItemView.setDelVisibility(true)
            }
            -1 -> {
                // 下载出错
                appItemView.setBtnStatusStyle(
                    "已暂停",
                    (BoosterEngine.getDownloadAppSoFar(baseApp) * 1.0
                            / BoosterEngine.getDownloadAppTotal(baseApp) * 100.0f).toInt()
                )
                appItemView.btnTv?.setOnClickListener {
                    startDownload(baseApp, context, fragment, page, isHasUpdate)
                }
                appItemView.setDelVisibility(true)
                // The error toast appears on every bind while the status stays -1, not only once
                // when the error happens.
                CommonToast.showDownloadError(context)
            }
            0 -> {
                // 未下载
                val block: () -> Unit = {
                    appItemView.setBtnStatusStyle(if (isHasUpdate) "更新" else "下载", 0)
                    appItemView.btnTv?.setOnClickListener {
                        checkAppStoreToStartDownload(baseApp, context, fragment, page, isHasUpdate)
                    }
                }
                // Above API 23, once the downloader has been opened before, the status is trusted
                // and the file check is skipped. Otherwise an existing downloaded file is offered
                // for install.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !BoosterEngine.isDownloaderFirstOpen()) {
                    block()
                } else if (BoosterEngine.isDownloadedByCheckFile(baseApp)) {
                    appItemView.setBtnStatusStyle("安装", 100)
                    appItemView.setDelVisibility(true)
                    appItemView.btnTv?.isClickable = false
                    appItemView.btnTv?.setOnClickListener {
                        fragment.lifecycleScope.launch {
                            install(context, baseApp, page)
                        }
                    }
                } else {
                    block()
                }
            }
            // Waiting states show 稍等, and tapping pauses the queued download.
            1, 6 -> {
                appItemView.setBtnStatusStyle("稍等", 0)
                appItemView.btnTv?.setOnClickListener {
                    BoosterEngine.pauseDownload(baseApp)
                }
                appItemView.setDelVisibility(true)
            }
            3 -> {
                // 下载中
                val downloadAppSoFar = BoosterEngine.getDownloadAppSoFar(baseApp)
                val downloadAppTotal = BoosterEngine.getDownloadAppTotal(baseApp)
                // Uses the same formula as the paused states, and the label shows the number as
                // text, e.g. "25%".
                val progress = (downloadAppSoFar * 1.0 / downloadAppTotal * 100.0f).toInt()
                appItemView.setBtnStatusStyle("$progress%", progress)
                // Download details are made visible only in this state; the callers hide them at
                // the start of each bind.
                appItemView.downloadInfo?.let {
                    it.visibility = View.VISIBLE
                    formatDownLoadStatus(
                        downloadAppSoFar,
                        downloadAppTotal,
                        BoosterEngine.getDownloadAppSpeed(baseApp),
                        it
                    )
                }
                appItemView.btnTv?.setOnClickListener {
                    BoosterEngine.pauseDownload(baseApp)
                }
                appItemView.setDelVisibility(true)
            }
            else -> {
                appItemView.setBtnStatusStyle(
                    "已暂停",
                    (BoosterEngine.getDownloadAppSoFar(baseApp) * 1.0
                            / BoosterEngine.getDownloadAppTotal(baseApp) * 100.0f).toInt()
                )
                appItemView.btnTv?.setOnClickListener {
                    startDownload(baseApp, context, fragment, page, isHasUpdate)
                }
                appItemView.setDelVisibility(true)
            }
        }
        // The delete listener is attached for every status, but the delete view can be reached
        // only in states that made it visible.
        appItemView.delTv?.setOnClickListener(DelDownloadClickListener(fragment, appItemView, context, baseApp, page))
    }

}

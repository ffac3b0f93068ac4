/*
 * Each prompt in the app becomes a suspending call. A helper enters suspendCoroutine, either
 * directly or through a wrapper, and builds a dialog class around the continuation and a fresh
 * Ref.BooleanRef. It then shows the dialog and stays suspended until the dialog resumes the
 * continuation, whose value becomes the helper's result. Plain one- and two-button prompts go
 * through showCommonDialog1 and showCommonDialog2, so a caller only fixes the wording and reads
 * the answer. A few helpers first check installed packages, SharedPreferences or a repository, and
 * they may resume at once without any dialog. A dialog that never resumes leaves its caller
 * suspended, and resuming the same continuation twice throws IllegalStateException.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppFeedback
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.ClientPopInfo
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.ybb.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * A stateless singleton with no fields, so every call builds a new dialog and no two calls share
 * anything.
 */
object CommonDialog {
    /**
     * This one does not suspend: it shows the progress dialog and returns at once, so the caller
     * does not wait for the dialog to close.
     */
    fun showAppUpdateProgress(context: Context, hideCancel: Boolean) {
        AppUpdateProgressDialog(context, hideCancel).show()
    }

    suspend fun showNotice(context: Context, content: String) {
        // The Boolean from showCommonDialog1 is dropped. disableDismiss is true here, while the
        // other single-button notices pass false.
        CommonDialog.showCommonDialog1(context, "公告", content, "朕知道了", true)
    }

    /**
     * True from the upgrade button; false from the cancel button or any other close.
     */
    suspend fun showAppUpdateDialog(
        context: Context,
        currentVersion: String,
        newVersion: String,
        changelog: String
    ) = suspendCoroutine<Boolean> { c ->
        val strUpgrade = "立即更新"
        val strCancel = "稍后更新"
        val strTitle = "发现新版本 v$newVersion"
        val showCancel = true
        // Each text and flag is wrapped in its own Ref holder, and a new Ref.BooleanRef is made on
        // every call, so no two dialogs share them. The context is passed in two parameter
        // positions.
        AppUpdateDialog(c, Ref.BooleanRef(), context,
            R.style.GameBoosterTheme_Dialog,
            Ref.ObjectRef<String>().apply { element = strTitle },
            changelog,
            Ref.ObjectRef<String>().apply { element = strUpgrade },
            Ref.ObjectRef<String>().apply { element = strCancel },
            Ref.BooleanRef().apply { element = showCancel },
            context).show()
    }

    /**
     * True from the upgrade button; false from any other close.
     */
    suspend fun showForceAppUpdateDialog(
        context: Context,
        currentVersion: String,
        newVersion: String,
        changelog: String
    ) = suspendCoroutine<Boolean> { c ->
        val strUpgrade = "立即更新"
        val strTitle = "发现新版本 v$newVersion"
        val showCancel = true
        // This takes the same title, changelog and upgrade label as showAppUpdateDialog, but no
        // cancel label, and it passes the context only once.
        ForceAppUpdateDialog(c, Ref.BooleanRef(), context,
            R.style.GameBoosterTheme_Dialog,
            Ref.ObjectRef<String>().apply { element = strTitle },
            changelog,
            Ref.ObjectRef<String>().apply { element = strUpgrade },
            Ref.BooleanRef().apply { element = showCancel }).show()
    }

    suspend fun showPaySuccess(context: Context): Boolean {
        // Returns the single button's Boolean to the caller, unlike the other one-button notices,
        // which discard it.
        return showCommonDialog1(
            context,
            "温馨提示",
            "您的订单已支付成功！\n会员权限到账可能存在延时，若会员时长没有更新，请稍后再次进入本页查询",
            "朕知道了",
            false
        )
    }

    suspend fun showBoostFailDialog(context: Context) {
        // go holds the two-button answer, and only true leads on to the feedback screen.
        val go = showCommonDialog2(
            context,
            "加速失败",
            "很抱歉给您带来不理想的体验，反馈给我们，我们会努力改进",
            "我要吐槽",
            "残忍拒绝",
            false
        )
        if (go) {
            // This runs only after the dialog has resumed the coroutine, so the feedback screen
            // opens once the prompt has closed.
            AppFeedback.goFeedback(context)
        }
    }

    suspend fun showRequestFloatingWindowPermissionDialog(context: Context) =
        suspendCoroutine<Boolean> { c ->
            var fromSystem = false
            // The dialog resumes c with the result; this helper does not check the permission
            // itself.
            RequestFloatingWindowPermissionDialog(
                c, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog, context).show()
        }

    suspend fun showBoostOtherDeviceDialog(context: Context) {
        // This only waits for the notice to close; its Boolean is ignored, as in
        // showDownloadMaxDialog.
        showCommonDialog1(
            context,
            "加速停止",
            "您的账号在另一台设备上启动了加速，如果这不是您本人的操作，请及时关注账号安全",
            "朕知道了",
            false
        )
    }

    /**
     * The expression body returns the Boolean from showCommonDialog2 unchanged, as the other
     * two-button warnings do.
     */
    suspend fun showStopBoostWarningDialog(context: Context) = showCommonDialog2(
        context,
        "停止加速",
        "停止加速有可能导致游戏断线，是否继续？",
        "停止加速",
        "取消",
        false
    )

    suspend fun showDownloadMaxDialog(context: Context) {
        showCommonDialog1(
            context,
            "警告",
            "达到最大同时下载数目，请下载完当前游戏再开启新下载",
            "确定",
            false
        )
    }

    suspend fun showMobileDownloadWarningDialog(context: Context) = showCommonDialog2(
        context,
        "警告",
        "当前为移动网络，继续下载消耗本机流量，是否继续",
        "继续下载",
        "暂不",
        false
    )

    suspend fun showChangeBoostRoutesWarningDialog(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "切换线路",
            "切换线路可能会导致游戏断线，请确认是否切换？",
            "确定",
            "取消",
            false
        )
    }

    suspend fun showChangeBoostWarningDialog(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "切换加速",
            "加速新游戏可能会导致当前运行的游戏断线，请确认是否切换加速？",
            "确定",
            "取消",
            false
        )
    }

    suspend fun showChangeLocationWarningDialog(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "切换线路",
            "切换线路会导致当前游戏加速中断，确定切换？",
            "确定",
            "取消",
            false
        )
    }

    suspend fun showDelDownloadTask(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "警告",
            "是否删除这个下载任务",
            "删除任务",
            "暂不",
            false
        )
    }

    suspend fun showMobileAvailableSpace(context: Context, availableStr: String): Boolean {
        // availableStr is spliced into the message verbatim, so the caller decides how the size is
        // formatted.
        return showCommonDialog2(
            context,
            "警告",
            "手机剩余空间为${availableStr}，可能无法下载或者安装成功",
            "继续下载",
            "取消下载",
            false
        )
    }

    suspend fun showConfirmUseCouponDialog(
        context: Context,
        amountInfo: String,
        spuInfo: String,
        title: String
    ): Boolean {
        // The message uses the arguments in the order amountInfo, title, spuInfo, amountInfo, so
        // amountInfo appears twice. disableDismiss is true here, as in the double-channel and
        // app-store prompts, and false in every other two-button confirmation.
        return showCommonDialog2(
            context,
            "温馨提示",
            "您即将使用1张${amountInfo}${title},\n使用后可延长${spuInfo}${amountInfo}。\n确定兑换吗？",
            "立即使用",
            "暂不使用",
            true
        )
    }

    suspend fun showConfirmOpenDoubleChannelDialog(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "开启双通道加速",
            "开启双通道加速模式需要同时开启Wi-Fi和4G，会产生数据流量，是否开启？",
            "现在开启",
            "取消",
            true
        )
    }

    suspend fun showOpenToAppStoreDownloadTipDialog(context: Context): Boolean {
        return showCommonDialog2(
            context,
            "提示",
            "是否前往云手机应用市场下载安装？",
            "前往",
            "取消",
            true
        )
    }

    suspend fun showLocationAndPhoneStatePermissionDialog(context: Context) =
        suspendCoroutine<Boolean> { c ->
            var fromSystem = false
            LocationAndPhoneStatePermissionDialog(
                c, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog,
                context
            ).show()
        }


    /**
     * Unlike the floating-window and location permission dialogs, this one is not given the
     * context a second time.
     */
    suspend fun showDownloadInstallPermissionDialog(context: Context) =
        suspendCoroutine<Boolean> { c ->
            var fromSystem = false
            DownloadInstallPermissionDialog(c, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog).show()
        }

    suspend fun showDownloadDialog(context: Context, app: DownloadApp) =
        suspendCoroutine<Boolean> {
            var byUser = false
            // The dialog receives the context twice plus the DownloadApp to act on; the result is
            // whatever the dialog resumes with.
            DownloadDialog(it, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog,
                context,
                app).show()
        }

    suspend fun showGoogleInstallerDialog(context: Context, fragment: Fragment) {
        // The repository lookup and the package checks both run before suspending, so the branch
        // below is chosen from values that are already known.
        val dao = BoosterEngine.boosterAppRepository
        val app = dao.getDownloadAppByPackageName("io.kkzs")
        // True when either package is installed. The when below checks this case first, so an
        // installed package wins over everything else.
        val installed =
            AppUtils.isInstalled(context, "io.kkzs")
                    || AppUtils.isInstalled(context, "com.android.vending")
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("googleinstall", Context.MODE_PRIVATE)
        // noPromote holds the stored promote value, which defaults to true when the key is absent;
        // the dialog can appear only while it is true.
        val noPromote = sharedPreferences.getBoolean("promote", true)
        suspendCoroutine<Unit> {
            // The checks run in order: installed, then a missing app record, then a false promote
            // flag, and each resumes with Unit at once. Example: neither package is installed, the
            // app record exists and the key is unset, so noPromote is true and the else branch
            // shows the dialog.
            when {
                installed -> {
                    it.resume(Unit)
                }
                app == null -> {
                    it.resume(Unit)
                }
                !noPromote -> {
                    it.resume(Unit)
                }
                else -> {
                    var byUser: Boolean = false
                    // The dialog is the only resume on this branch, so the caller waits until it
                    // closes.
                    GoogleInstallerDialog(
                        it, Ref.BooleanRef(),
                        context,
                        R.style.GameBoosterTheme_Dialog,
                        fragment = fragment,
                        app = app,
                        toastContext = context
                    ).show()
                }
            }
        }
    }


    suspend fun showAntiKilledDialog(context: Context): Boolean {
        // This file is opened on the passed context, whereas showGoogleInstallerDialog goes
        // through applicationContext.
        val sharedPreferences =
            context.getSharedPreferences("antikill", Context.MODE_PRIVATE)
        // Defaults to true, so the dialog shows whenever the promote key in antikill is absent or
        // true.
        val shouldShow = sharedPreferences.getBoolean("promote", true)
        return suspendCoroutine<Boolean> {
            var byUser = false
            // A stored false skips the dialog and returns true, the same value a positive answer
            // would give.
            if (!shouldShow) {
                byUser = true
                it.resume(true)
            } else {
                // The dialog receives the continuation itself and is responsible for resuming it
                // exactly once. Vendor keys pick a guide page, and any other vendor gets url.
                AntiKilledDialog(
                    urlMap = hashMapOf<String, String>().apply {
                        put("xiaomi", "https://static.example/booster/h5/killproof/hsz/xiaomi.html")
                        put("huawei", "https://static.example/booster/h5/killproof/hsz/huawei.html")
                        put("oppo", "https://static.example/booster/h5/killproof/hsz/oppo.html")
                        put("vivo", "https://static.example/booster/h5/killproof/hsz/vivo.html")
                    },
                    url = "https://static.example/booster/h5/killproof/ybb/common.html",
                    isReturn = Ref.BooleanRef(),
                    continuation = it,
                    context = context,
                    theme = R.style.GameBoosterTheme_Dialog,
                    hostContext = context
                ).show()
            }
        }
    }

    suspend fun showBoostFloatPermissionDialog(context: Context): Boolean =
        suspendCoroutine<Boolean> {
            var byUser = false
            // Same shape as the two float helpers below; each uses its own dialog class, and the
            // result is whatever that dialog resumes with.
            FloatPermissionDialog(
                it, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog,
                context
            ).show()
        }

    suspend fun showBoostFloatOpenDialog(context: Context): Boolean =
        suspendCoroutine<Boolean> {
            var byUser = false
            FloatOpenDialog(
                it, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog,
                context
            ).show()
        }

    suspend fun showMineFloatPermissionDialog(context: Context): Boolean =
        suspendCoroutine<Boolean> {
            var byUser = false
            MineFloatPermissionDialog(
                it, Ref.BooleanRef(), context,
                R.style.GameBoosterTheme_Dialog,
                context
            ).show()
        }

    suspend fun showVpnPromoteDialog(context: Context) = suspendCoroutine<Boolean> {
        var byUser = false
        // The extra String argument is a page address handed to the dialog unchanged.
        VpnPromoteDialog(
            it, Ref.BooleanRef(), context,
            R.style.GameBoosterTheme_Dialog,
            context,
            "http://h5.example/game-booster/#/game_booster_vpn"
        ).show()
    }


    /**
     * This public single-button base is used by the notices above with fixed texts; disableDismiss
     * goes to the dialog unchanged.
     */
    suspend fun showCommonDialog1(
        context: Context,
        title: String,
        content: String,
        ok: String,
        disableDismiss: Boolean
    ) =
        suspendCoroutine<Boolean> {
            var fromSystem = false
            CommonDialog1Dialog(
                it, Ref.BooleanRef(), context, R.style.GameBoosterTheme_Dialog, title, content, ok,
                disableDismiss, context
            ).show()
        }

    /**
     * Returns true for the yes button and false for the no button or any other close.
     */
    private suspend fun showCommonDialog2(
        context: Context,
        title: String,
        content: String,
        yes: String,
        no: String,
        disableDismiss: Boolean
    ) =
        suspendCoroutine<Boolean> {
            var fromSystem = false
            // Every two-button confirmation in this object comes through here, each fixing the
            // title, message, button labels and disableDismiss.
            CommonDialog2Dialog(it, Ref.BooleanRef(), context, R.style.GameBoosterTheme_Dialog,
                title, content, yes, no, disableDismiss, context).show()
        }

    /**
     * Suspends until a button closes the dialog. The Boolean is then discarded, so callers only
     * learn that the dialog has closed.
     */
    suspend fun showLoginDialog(
        context: Activity,
        lifecycleCoroutineScope: LifecycleCoroutineScope,
        page: String
    ) {
        var byUser = false
        // Ref.BooleanRef is placed before the continuation here, the reverse of the order the
        // helpers above use; the same holds for every dialog from here to the end.
        suspendCoroutine<Boolean> { c ->
            LoginDialog(Ref.BooleanRef(), c, context, R.style.GameBoosterTheme_Dialog,
                context).show()
        }
    }

    /**
     * Like showLoginDialog, this returns only after a button closes the dialog and yields no
     * result.
     */
    suspend fun showNewUserTaskDialog(context: Activity) {
        var byUser = false
        suspendCoroutine<Boolean> {
            NewUserTaskDialog(Ref.BooleanRef(), it, context, R.style.GameBoosterTheme_Dialog,
                context).show()
        }
    }

    /**
     * Reached only from handleClientPop, which passes hasTask true for the first popup and false
     * for its follow-up.
     */
    private suspend fun showClientPop1Dialog(
        context: Context,
        lifecycleCoroutineScope: LifecycleCoroutineScope,
        info: ClientPopInfo,
        has_task: Boolean
    ) = suspendCoroutine<Boolean> {
        var byUser = false
        ClientPop1Dialog(
            Ref.BooleanRef(), it,
            context,
            R.style.GameBoosterTheme_Dialog,
            contextInlined = context,
            info = info,
            hasTask = has_task,
            lifecycleScope = lifecycleCoroutineScope
        ).show()
    }

    suspend fun handleClientPop(
        context: Context?,
        lifecycleCoroutineScope: LifecycleCoroutineScope,
        page: String
    ) {
        // let is inline, so each return below leaves handleClientPop itself, not just the lambda.
        BoosterEngine.getClientPopByPage(page).let {
            // This logs the fetched info, including a null result, before the null check.
            Log.d("###info", it.toString())
            if (it == null) return
            // A false answer from the first popup ends the flow with no link opened. context is
            // force-unwrapped, so it must be non-null whenever a popup exists for the page.
            if (!showClientPop1Dialog(context!!, lifecycleCoroutineScope, it, true)) return
            // A first popup that has a link opens it and stops, so its next_detail is never shown.
            if (!it.link.isNullOrEmpty()) {
                WebActivity.go(context, it.title, it.link!!)
                return
            } else if (it.next_detail == null) return
            // The follow-up is itself a ClientPopInfo, but only its own link is used and its
            // next_detail is not followed, so at most two popups appear. Example: the first popup
            // has an empty link and next_detail B; confirming it shows B, and confirming B opens
            // B's link if it is set.
            it.next_detail!!.apply {
                if (!showClientPop1Dialog(context, lifecycleCoroutineScope, this, false)) return
                if (!link.isNullOrEmpty()) {
                    WebActivity.go(context, title, link!!)
                }
            }
        }
    }

    suspend fun showPayConfirmDialog(
        context: Context,
        fragment: Fragment,
        detail: Map<String, String>?,
        type: Int
    ) = suspendCoroutine<Boolean> {
        var byUser = false
        // detail must be non-null: the !! throws NullPointerException inside the suspendCoroutine
        // block before the dialog is built.
        PayConfirmDialog(
            Ref.BooleanRef(), it,
            context,
            R.style.GameBoosterTheme_Dialog,
            detail = detail!!,
            type = type,
            fragment = fragment,
            activityContext = context
        ).show()
    }


    suspend fun showCouponExchangeDialog(
        context: Context, fragment: Fragment
    ): Boolean {
        return suspendCoroutine<Boolean> {
            var byUser = false
            // CouponCodeValidator is handed to the dialog as is; the Boolean comes from the
            // dialog's resume.
            CouponExchangeDialog(
                Ref.BooleanRef(), it,
                context,
                R.style.GameBoosterTheme_Dialog,
                CouponCodeValidator,
                fragment = fragment,
                contextInlined = context
            ).show()
        }
    }
}

/*
 * Coordinates a floating ball shown through FloatManager, remembering whether it is open and when
 * the user last declined a prompt in the "float" SharedPreferences file. onMainActivityCreate must
 * run first: it fills the lateinit callbacks, the stored activity and floatManager, and any other
 * entry point before it throws UninitializedPropertyAccessException. The boost flow and the mine
 * flow each check overlay, notification and VPN permission, ask through an injected suspend
 * dialog, and can send the user to a settings screen. The flow then suspends on its own
 * continuation until the matching onResume or onMineFragmentResume resumes it, and re-checks the
 * permission.
 */
package com.baidu.gamebooster.floatmenu

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.baidu.gamebooster.floatmenu.server.FloatManager
import com.baidu.gamebooster.floatmenu.utils.PermissionUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object BoosterMenu {

    /**
     * Set true when a mine toggle ends with the ball shown, false when it ends closed or when
     * checkTwoPermissionOnResume finds a permission missing.
     */
    private var opened = false
    private lateinit var floatManager: FloatManager
    /**
     * Each dialog callback returns true when the user agrees to go on; false takes the decline
     * branch of the calling flow.
     */
    private lateinit var boostFloatPermissionDialog: suspend (context: Context) -> Boolean
    private lateinit var boostFloatOpenDialog: suspend (context: Context) -> Boolean
    private lateinit var mineFloatPermissionDialog: suspend (context: Context) -> Boolean
    private lateinit var hasVpnPermission: () -> Boolean
    /**
     * Used by hasNotifyPermission, checkTwoPermissionOnResume and the preference helpers, so those
     * read the main screen's context rather than the activity passed to a flow.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var requestVpnPermission: suspend (activity: Activity) -> Boolean
    /**
     * 在首页初始化
     */
    fun onMainActivityCreate(activity: AppCompatActivity,
                             boostFloatPermissionDialog: suspend (context: Context) -> Boolean,
                             boostFloatOpenDialog: suspend (context: Context) -> Boolean,
                             mineFloatPermissionDialog: suspend (context: Context) -> Boolean,
                             hasVpnPermission: () -> Boolean,
                             requestVpnPermission: suspend (activity: Activity) -> Boolean) {
        this.activity = activity
        this.boostFloatPermissionDialog = boostFloatPermissionDialog
        this.boostFloatOpenDialog = boostFloatOpenDialog
        this.mineFloatPermissionDialog = mineFloatPermissionDialog
        this.hasVpnPermission = hasVpnPermission
        this.requestVpnPermission = requestVpnPermission
        // 建立服务连接
        floatManager = FloatManager(activity)
        // binds only when no running FloatServer service is found, or one is found but
        // isServiceConnected reports false; a running and connected service is left as it is.
        if (isFloatServerServiceRunning(activity)) {
            // 已有服务
            if (!isServiceConnected()) {
                // 未连接上，重试连接
                floatManager.bind()
            }
        } else {
            // 还没服务，尝试启动
            floatManager.bind()
        }
    }

    /**
     * While true, onResume may resume checkOnResumeContinuation; every exit path of
     * openMenuAtBoost sets it back to false.
     */
    private var openingMenuAtBoost = false

    /**
     * 在加速场景调用此方法，尝试弹出悬浮窗
     */
    suspend fun openMenuAtBoost(activity: Activity) {
        openingMenuAtBoost = true
        // The boost flow never re-shows or re-prompts once the stored flag says the ball is
        // already open.
        var isBallOpen = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getBoolean("isBallOpen", false)
        if (isBallOpen) {
            openingMenuAtBoost = false
            return
        }
        // All three permissions granted: only the "open now?" dialog can be needed.
        if (hasVpnPermission() && this.checkAlertWindowsPermission(activity) && hasNotifyPermission()) {
            // "open" defaults to true and nothing here writes it, so this gate passes unless other
            // code stores false.
            var open = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getBoolean("open", true)
            if (open) {
                var openDialogDate = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getLong("openDialogDate", 0L)
                // 1000*60*60*24*2 is 172,800,000 ms, i.e. 48 hours, which still fits in Int; with
                // the default 0L the first call always shows the dialog.
                if (System.currentTimeMillis()-openDialogDate>1000*60*60*24*2) {
                    var needOpenBall = boostFloatOpenDialog(activity)
                    if (needOpenBall) {
                        try {
                            floatManager.show()
                            activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                                it.putBoolean("isBallOpen", true)
                                it.apply()
                            }
                            openingMenuAtBoost = false
                        } catch (e: Exception) {
                            e.printStackTrace()
                            openingMenuAtBoost = false
                        }
                    } else {
                        // A decline stamps the time, which suppresses this dialog for the next 48
                        // hours through the check above.
                        activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                            it.putLong("openDialogDate", System.currentTimeMillis())
                            it.apply()
                        }
                        openingMenuAtBoost = false
                    }
                } else {
                    openingMenuAtBoost = false
                }
            } else {
                openingMenuAtBoost = false
            }
        } else {
            // "permission" defaults to true and is not written here; storing false elsewhere turns
            // off the boost permission prompt entirely.
            var dialog = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getBoolean("permission", true)
            if (!dialog) {
                openingMenuAtBoost = false
                return
            }
            // Independent 48-hour window from openDialogDate, started when the user declines the
            // permission dialog below.
            var permissionDialogDate = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getLong("permissionDialogDate", 0L)
            if (System.currentTimeMillis()-permissionDialogDate>1000*60*60*24*2) {
                var needRequestPermission = boostFloatPermissionDialog(activity)
                if (needRequestPermission) {
                    var overlayGranted = if (this.checkAlertWindowsPermission(activity)) {
                        true
                    } else {
                        // Opens the overlay settings screen, then suspends until the screen's
                        // onResume resumes the stored continuation, and re-checks the permission
                        // after the user returns.
                        PermissionUtil.manageDrawOverlays(activity)
                        checkOnResumeContinuation = null
                        delayCheckOnResume()
                        checkAlertWindowsPermission(activity)
                    }
                    if (!overlayGranted) {
                        openingMenuAtBoost = false
                        return
                    }
                    // Same settings-then-suspend pattern as the overlay step; notification
                    // permission is only asked for once overlay permission is granted.
                    var notifyGranted = if (hasNotifyPermission()) {
                        true
                    } else {
                        requestNotifyPermission(activity)
                        checkOnResumeContinuation = null
                        delayCheckOnResume()
                        hasNotifyPermission()
                    }
                    if (!notifyGranted) {
                        openingMenuAtBoost = false
                        return
                    }
                    // Short-circuit: the VPN request callback is only invoked when permission is
                    // missing, and its result decides whether to go on.
                    var vpnGranted = hasVpnPermission() || requestVpnPermission(activity)
                    if (!vpnGranted) {
                        openingMenuAtBoost = false
                        return
                    }
                    try {
                        floatManager.show()
                        activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                            it.putBoolean("isBallOpen", true)
                            it.apply()
                        }
                        openingMenuAtBoost = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                        openingMenuAtBoost = false
                    }
                } else {
                    // Declining the permission dialog starts the 48-hour quiet period for
                    // permissionDialogDate.
                    activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                        it.putLong("permissionDialogDate", System.currentTimeMillis())
                        it.apply()
                    }
                    openingMenuAtBoost = false
                }
            } else {
                openingMenuAtBoost = false
            }
        }
    }

    /**
     * Re-entrancy guard for openMenuAtMine, also checked by onMineFragmentResume before resuming
     * checkOnResumeContinuation2.
     */
    private var openingMenuAtMine = false

    /**
     * 从我的页面，手动点击按钮，开启关闭悬浮球，返回值表示更新后悬浮球状态
     */
    suspend fun openMenuAtMine(activity: Activity, open: Boolean): Boolean {
        // A second toggle while one is still pending returns false at once, without changing any
        // stored state.
        if (openingMenuAtMine) {
            return false
        }
        openingMenuAtMine = true
        if (open) {
            var isBallOpen = activity.getSharedPreferences("float", Context.MODE_PRIVATE).getBoolean("isBallOpen", false)
            if (isBallOpen) {
                openingMenuAtMine = false
                opened = true
                return true
            }
            if (!hasVpnPermission() || !this.checkAlertWindowsPermission(activity) || !hasNotifyPermission()) {
                // Unlike the boost flow, there is no time window here; the dialog appears on every
                // manual toggle while a permission is missing.
                var needRequestPermission = mineFloatPermissionDialog(activity)
                if (needRequestPermission) {
                    var overlayGranted = this.checkAlertWindowsPermission(activity)
                    if (!overlayGranted) {
                        PermissionUtil.manageDrawOverlays(activity)
                        checkOnResumeContinuation2 = null
                        delayCheckOnMineFragmentResume()
                        overlayGranted = checkAlertWindowsPermission(activity)
                    }
                    if (!overlayGranted) {
                        openingMenuAtMine = false
                        opened = false
                        return false
                    }
                    var notifyGranted = if (hasNotifyPermission()) {
                        true
                    } else {
                        requestNotifyPermission(activity)
                        checkOnResumeContinuation2 = null
                        delayCheckOnMineFragmentResume()
                        hasNotifyPermission()
                    }
                    if (!notifyGranted) {
                        openingMenuAtMine = false
                        opened = false
                        return false
                    }
                    var vpnGranted = hasVpnPermission() || requestVpnPermission(activity)
                    if (!vpnGranted) {
                        openingMenuAtMine = false
                        opened = false
                        return false
                    }
                    // show is not wrapped in try here, so an exception escapes to the caller after
                    // the guard has already been cleared and before isBallOpen is stored.
                    opened = true
                    openingMenuAtMine = false
                    floatManager.show()
                    activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                        it.putBoolean("isBallOpen", true)
                        it.apply()
                    }
                    return true
                } else {
                    // Declining the permission dialog actively dismisses the ball and stores it
                    // closed, and the method reports false.
                    opened = false
                    floatManager.dismiss()
                    openingMenuAtMine = false
                    activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                        it.putBoolean("isBallOpen", false)
                        it.apply()
                    }
                    return false
                }
            } else {
                openingMenuAtMine = false
                opened = true
                floatManager.show()
                activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                    it.putBoolean("isBallOpen", true)
                    it.apply()
                }
                return true
            }
        } else {
            // Turning the ball off also stamps openDialogDate, so the boost flow will not offer to
            // open it for the next 48 hours.
            opened = false
            floatManager.dismiss()
            activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                it.putBoolean("isBallOpen", false)
                it.putLong("openDialogDate", System.currentTimeMillis())
                it.apply()
            }
            openingMenuAtMine = false
            Toast.makeText(activity, "已关闭悬浮球功能", Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Tries the app notification settings screen first, passing the package name and uid under
     * several extra keys; if starting it throws, it falls back to the app details screen. Any
     * failure is only logged.
     */
    private fun requestNotifyPermission(context: Context) {
        try {
            var intent: Intent? = Intent()
            intent!!.action = "android.settings.APP_NOTIFICATION_SETTINGS"

            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName())
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid)
            intent.putExtra("app_package", context.getPackageName())
            intent.putExtra("app_uid", context.getApplicationInfo().uid)
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

            // 出现异常则跳转到应用设置界面
            try {
                val intent = Intent()

                //下面这种方案是直接跳转到当前应用的设置界面。
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                val uri = Uri.fromParts("package", context.getPackageName(), null)
                intent.setData(uri)
                context.startActivity(intent)
            } catch (e2: java.lang.Exception) {
                e2.printStackTrace()
            }
        }
    }

    /**
     * Reads from the stored main activity rather than a caller's argument.
     */
    private fun hasNotifyPermission(): Boolean {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    /**
     * checkOnResumeContinuation belongs to the boost flow and checkOnResumeContinuation2 to the
     * mine flow, so each screen's resume hook wakes only its own flow.
     */
    private var checkOnResumeContinuation: Continuation<Unit>? = null
    private var checkOnResumeContinuation2: Continuation<Unit>? = null

    /**
     * Stores the continuation and suspends indefinitely; the calling flow stays suspended until
     * onResume resumes it, which happens only while openingMenuAtBoost is true.
     */
    private suspend fun delayCheckOnResume() {
        suspendCoroutine<Unit> {
            checkOnResumeContinuation = it
        }
    }

    /**
     * Same as delayCheckOnResume, but woken only by onMineFragmentResume.
     */
    private suspend fun delayCheckOnMineFragmentResume() {
        suspendCoroutine<Unit> {
            checkOnResumeContinuation2 = it
        }
    }

    private fun checkAlertWindowsPermission(a: Activity): Boolean {
        return PermissionUtil.canDrawOverlays(a)
    }

    /**
     * 在加速场景中，页面onResume时调用
     */
    fun onResume() {
        // Resuming an already resumed continuation throws IllegalStateException; the catch absorbs
        // repeated onResume calls after the first one has woken the flow.
        if (openingMenuAtBoost) {
            try {
                checkOnResumeContinuation?.resume(Unit)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 在我的页面，页面onResume时调用
     */
    fun onMineFragmentResume() {
        // With no pending toggle, or with the continuation null, this does nothing.
        if (openingMenuAtMine) {
            try {
                checkOnResumeContinuation2?.resume(Unit)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 首页onResume时调用，检查权限，如果任意权限未开启，关闭悬浮球
     */
    fun checkTwoPermissionOnResume() {
        // Any single missing permission is enough to dismiss the ball and clear isBallOpen,
        // keeping the stored flag consistent with what is allowed.
        if (!hasVpnPermission() || !this.checkAlertWindowsPermission(activity) || !hasNotifyPermission()) {
            opened = false
            floatManager.dismiss()
            activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
                it.putBoolean("isBallOpen", false)
                it.apply()
            }
        }
    }

    /**
     * 首页onDestroy，释放资源
     */
    fun onDestroy() {
        // Failures during release are logged and not rethrown, so screen teardown carries on.
        try {
            floatManager.releaseResource()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resetFloatBallCloseOnMainActivity() {
        // Clears only the stored flag and does not dismiss anything, so it affects later checks of
        // isBallOpen and isFloatBallOpen.
        activity.getSharedPreferences("float", Context.MODE_PRIVATE).edit().let {
            it.putBoolean("isBallOpen", false)
            it.apply()
        }
    }

    /**
     * 当前是否显示了悬浮球
     */
    fun isFloatBallOpen(): Boolean {
        // Reports the stored flag, not a live query of the service, so it can disagree with what
        // is actually on screen.
        return activity.getSharedPreferences("float", Context.MODE_PRIVATE).getBoolean("isBallOpen", false)
    }

    fun show() {
        try {
            floatManager.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hide() {
        try {
            floatManager.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 小球服务初始化是否成功
     */
    fun isServiceConnected(): Boolean {
        // Any exception, including floatManager not yet being initialized, yields false.
        return try {
            floatManager.isServiceConnected()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun isFloatServerServiceRunning(context: Context): Boolean {
        var isRunningService = false
        val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most 300 running services, then looks for any class name that contains
        // "FloatServer" as a substring.
        val runningService = myManager.getRunningServices(300)
        if (runningService.isEmpty()) {
            return false
        }
        var i = 0
        // Stops at the first match; an empty list returns false early.
        while (i < runningService.size) {
            if (runningService[i].service.className.contains("FloatServer")) {
                isRunningService = true
                break
            }
            i++
        }
        return isRunningService
    }

}

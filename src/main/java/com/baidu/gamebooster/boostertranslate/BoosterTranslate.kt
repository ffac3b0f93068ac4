/*
 * Runs a floating-window screen translator from one shared singleton. The host activity must call
 * onMainActivityCreate first, because every later call reads the activity and the two callbacks it
 * registers. switchFunc turns the feature on or off, getting screen-capture and overlay permission
 * first, and the first successful opening sets up the floating window, capture and translator.
 * Each run of initCore, the callback given to FloatWindow.init, takes a screenshot, translates it
 * and shows the result. The flags switchingFunc and translating stop overlapping switches and
 * translations, and onResume resumes a switch that is waiting on overlay settings.
 */
package com.baidu.gamebooster.boostertranslate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.utils.ScreenUtils
import com.yy.floatserver.utils.SettingsCompat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BoosterTranslate {
    private lateinit var activity: AppCompatActivity

    /**
     * The Boolean result decides whether the overlay settings screen is opened: true leads to
     * manageDrawOverlays, false ends the switch with false.
     */
    private lateinit var alertWindowsPermissionDialog: suspend (context: Context) -> Boolean

    /**
     * Receives the translation time in milliseconds and the result's error code, or -1 when there
     * was no result.
     */
    private lateinit var appState: suspend (context: Context, time:Long, msg:Int) -> Unit

    /**
     * opened is whether the feature is on; inited makes the full setup run only once, so later
     * openings only call show().
     */
    private var opened = false
    private var inited = false

    private var startTime = 0L
    private var endTime = 0L

    // 是否正在切换悬浮窗开关
    private var switchingFunc = false

    // 是否正在翻译
    private var translating = false

    // 是否已经获得截屏权限
    private var hasScreenshotPermission = false

    // 存储从 ShowScreenshotActivity 中获取到的截屏权利
    private var checkScreenCapturePermissionResultCode = 0
    /**
     * Kept until onDestroy, so later switches and translations skip the capture prompt; only a
     * RESULT_OK code is ever stored here.
     */
    private var checkScreenCapturePermissionData: Intent? = null

    /**
     * True only while switchFunc is getting overlay permission.
     */
    var requestAlertWindowPermissionProcess = false

    /**
     * Set by delayCheckOnResume; onResume resumes it and then clears it.
     */
    private var checkOnResumeContinuation: Continuation<Unit>? = null

    fun onMainActivityCreate(
        activity: AppCompatActivity,
        dialog: suspend (Context) -> Boolean,
    appStat: suspend (context: Context, time:Long, msg:Int) -> Unit,
    ) {
        this.activity = activity

        this.alertWindowsPermissionDialog = dialog
        this.appState = appStat
    }

    fun funcState(activity: Activity) = opened

    fun getLanguageFromSP(): String {
        val sharedPreferences = activity.getSharedPreferences("login",Context.MODE_PRIVATE)
        // The stored language, or "日语" when the key is missing or null.
        return sharedPreferences.getString("translate_language","日语") ?: "日语"
    }

    /**
     * Saved with apply(), so it is written in the background; it is read again only at the first
     * init.
     */
    fun updateLanguage(language:String){
        val sharedPreferences = activity .getSharedPreferences("login",Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("translate_language",language)
        editor.apply()
    }

    fun updateSourceLanguage(sourceLanguage:String){
        Translate.updateSourceLanguage(sourceLanguage)
    }

    // 按下开关，切换悬浮窗启动、关闭状态
    suspend fun switchFunc(activity: Activity, open: Boolean): Boolean {
        // While a switch is running, any new call returns false at once, whatever state it asks
        // for.
        if (switchingFunc) { return false}
        return try {
            switchingFunc = true
            // Asking for the current state changes nothing and returns the requested value.
            if (opened == open) {
                switchingFunc = false
                return open
            }
            if (!open) {
                opened = false
                hide()
                BoosterTranslate.switchingFunc = false
                return false
            }

            //检查权限
            if (checkScreenCapturePermissionResultCode != Activity.RESULT_OK &&
                !checkScreenCapturePermission(activity)) {
                BoosterTranslate.switchingFunc = false
                return false
            }
            // Overlay permission is true if already granted; otherwise the dialog must return
            // true, then the settings screen opens and this waits for onResume before checking
            // again.
            requestAlertWindowPermissionProcess = true
            val alertPermission = checkAlertWindowsPermission(activity) || (
                    alertWindowsPermissionDialog.invoke(activity) && run {
                        Log.d("######","1 switchingFunc" + switchingFunc)
                        SettingsCompat.manageDrawOverlays(this.activity)
                        delayCheckOnResume()
                        Log.d("######","2 switchingFunc" + switchingFunc)
                        SettingsCompat.canDrawOverlays(this.activity)
                    })
            requestAlertWindowPermissionProcess = false
            if (!alertPermission) {
                switchingFunc = false
                return false
            }
            opened = true
            // The first successful opening does the full setup; later ones only show the window.
            if (!inited) {
                init()
            } else {
                show()
            }

            BoosterTranslate.switchingFunc = false
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Every way out of this method, this one included, clears switchingFunc so the next
            // switch can run.
            BoosterTranslate.switchingFunc = false
            false
        }
    }

    /**
     * Lets the host clear the guard without a switch.
     */
    fun resetSwitchingFuncState() {
        switchingFunc = false
    }

    // 检查获取是否可以选择在悬浮窗权限
    private fun checkAlertWindowsPermission(activity: Activity) = SettingsCompat.canDrawOverlays(activity)

    // 获取截屏权限
    suspend fun checkScreenCapturePermission(activity: Activity): Boolean {
        // A refusal is not stored, so the next call shows the capture screen again.
        if (checkScreenCapturePermissionResultCode == Activity.RESULT_OK) {
            return true
        }
        // Suspends until ShowScreenshotActivity reports a result; the handler clears itself first,
        // so it resumes the continuation only once.
        return suspendCoroutine { continuation ->
            ShowScreenshotActivity.onActivityResult = { resultCode, data ->
                ShowScreenshotActivity.onActivityResult = null
                if (resultCode == Activity.RESULT_OK) {
                    checkScreenCapturePermissionResultCode = resultCode
                    checkScreenCapturePermissionData = data
                    continuation.resume(true)
                } else {
                    continuation.resume(false)
                }
            }
            activity.startActivity(Intent(activity, ShowScreenshotActivity::class.java))
        }
    }

    // 初始化
    private fun init() {
        // initCore becomes the floating window's callback.
        FloatWindow.init(activity) {
            initCore()
        }
        ScreenCapture.init(activity)
        Translate.init(activity)
        Translate.updateSourceLanguage(getLanguageFromSP())
        inited = true
    }

    fun initCore(){
        activity.lifecycleScope.launch {
            try {
                Log.d("*****","float window click")
                // A call made while a translation is running is dropped; each exit below resets
                // translating.
                if (translating) {
                    Log.d("*****","translating")
                    return@launch
                }
                translating = true
                if (!checkScreenCapturePermission(activity)) {
                    translating = false
                    return@launch
                }
                Log.d("#####","check ok")
                // Without stored capture data the run stops here.
                val permissionData = checkScreenCapturePermissionData ?: kotlin.run {
                    translating = false
                    return@launch
                }
                ScreenCapture.setData(permissionData)

                FloatWindow.startAnim()
                hasScreenshotPermission = true

                delay(100)

                val bitmap = ScreenCapture.makeScreenshot()
                // A null screenshot skips translation and goes straight to scaleAnim.
                if (bitmap != null) {
                    val screenHeight = ScreenUtils.getScreenHeight(activity)
                    val screenWidth = ScreenUtils.getScreenWidth(activity)
                    val statusHeight = ScreenUtils.getStatusHeight(activity)
                    Log.d("*****","statusHeight:$statusHeight")
                    val bitmapHeight = bitmap.height
                    val bitmapWidth = bitmap.width

                    startTime = System.currentTimeMillis()
                    val result = Translate.translate(bitmap)
                    endTime = System.currentTimeMillis()

                    // 返回翻译结果给stat打点
                    val msg = result?.error ?: -1

                    // For example, a successful result after 1200 ms reports 1200 with code 0, and
                    // a null result reports code -1.
                    appState(activity,endTime - startTime, msg)

                    FloatWindow.stopAnim()
                    // Only error code 0 counts as success; anything else plays the error animation
                    // and nothing is shown.
                    if (result == null || result.error != 0) {
                        FloatWindow.errorAnim()
                        translating = false
                        return@launch
                    }

                    FloatWindow.setTranslateResult(result, bitmap)
                }
                FloatWindow.scaleAnim()
                translating = false
                if (!hasScreenshotPermission) {
                    FloatWindow.stopAnim()
                    translating = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception clears translating and stops the animation, so the next tap can
                // start again.
                translating = false
                FloatWindow.stopAnim()
            }
        }
    }

    private fun hide() {
        FloatWindow.hide()
    }

    private fun show() {
        FloatWindow.show()
    }

    /**
     * Suspends until onResume resumes it; there is no timeout.
     */
    suspend fun delayCheckOnResume() {
        suspendCoroutine<Unit> {
            checkOnResumeContinuation = it
        }
    }

    suspend fun onResume(activity: Activity) {
        Log.d("#####","onResume switchingFunc:$switchingFunc")
        // Resumes only while a switch is running; the continuation is cleared after resuming, and
        // a failed resume is caught.
        if (switchingFunc) {
            try {
                checkOnResumeContinuation?.resume(Unit)
                checkOnResumeContinuation = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Turns the feature off if overlay permission was taken away, but while a switch is still
        // running, switchFunc returns without doing so.
        if (!SettingsCompat.canDrawOverlays(activity)) {
            switchFunc(activity, false)
        }
    }

    /**
     * Releases capture and the window and forgets the capture permission, so the next opening asks
     * for it again.
     */
    fun onDestroy() {
        try {
            ScreenCapture.onDestroy()
            FloatWindow.release()
            opened = false
            checkScreenCapturePermissionResultCode = 0
            checkScreenCapturePermissionData = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}

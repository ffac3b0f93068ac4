package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Context
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.floatmenu.web.FloatWebViewHelper

/**
 * 浮窗service。
 */
class FloatServer : Service() {

    private var maxWebWidth: Int = 0
    private var maxVerWebHeight: Int = 0
    private var maxHorWebHeight: Int = 0
    private var maxWebMoveY: Int = 0
    private var maxWebMoveX: Int = 0
    private var floatWebViewHelper: FloatWebViewHelper? = null

    private val mParams =
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

    private lateinit var mWindowManager: WindowManager

    private lateinit var mWebWindowView: View
    private lateinit var mWindowView: View
    private lateinit var mWebContainer: FrameLayout

    private lateinit var web: View
    private lateinit var wmParams: WindowManager.LayoutParams
    private lateinit var wmWebParams: WindowManager.LayoutParams

    private var hasWebViewAdded: Boolean = false

    fun addWebView() {
        // Repeated calls do nothing while the web window is shown. The catch below clears the flag
        // so that a failed attempt can be retried.
        if (hasWebViewAdded) {
            return
        }
        try {
            // A view with a parent cannot be added again. Only a FrameLayout parent is detached
            // here.
            removeParentView(web)
            web.layoutParams = mParams
            mWebContainer.addView(web)

            if (isPortrait()) {
                val portrainHigh = AppConfig.getYunDingVerFloatWindowHeight(applicationContext)
                wmWebParams.width = maxWebWidth
                // A stored height is used only when it is above zero. Otherwise the default height
                // applies.
                wmWebParams.height = if (portrainHigh > 0) portrainHigh else maxVerWebHeight
                wmWebParams.x = (mWindowManager.defaultDisplay.width - wmWebParams.width) / 2
                // The free vertical space is split at 42.5% above the window. For example, a
                // display 2000 high and a window 1000 high gives y = 425, slightly above centre.
                wmWebParams.y = ((mWindowManager.defaultDisplay.height - wmWebParams.height).toDouble() * .425).toInt()
            } else {
                val landSpaceHigh = AppConfig.getYunDingHorFloatWindowHeight(applicationContext)
                wmWebParams.width = maxWebWidth
                wmWebParams.height = if (landSpaceHigh > 0) landSpaceHigh else maxHorWebHeight
                wmWebParams.x = (mWindowManager.defaultDisplay.width - wmWebParams.width) / 2
                wmWebParams.y = (mWindowManager.defaultDisplay.height - wmWebParams.height) / 2
            }

            // These are the drag limits. They become negative when the window is larger than the
            // display.
            maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
            maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height

            mWindowManager.addView(mWebWindowView, wmWebParams)
            hasWebViewAdded = true
            getSharedPreferences("YunDing", Context.MODE_PRIVATE).run {
                edit().apply {
                    putBoolean("isShowYDFloat", true)
                    apply()
                }
            }
            // 先移除悬浮球再添加，保证其层级在网页窗体之上。
            mWindowManager.removeView(mWindowView)
            mWindowManager.addView(mWindowView, wmParams)

            // The default page loads only when the helper has no URL yet.
            if (TextUtils.isEmpty(floatWebViewHelper?.url)) {
                val h5UrlRoot = if (G.isTest(applicationContext))
                    "https://test.host.example/h5app/teamfightTacticsAssistant/"
                else
                    "https://www.host.example/h5app/teamfightTacticsAssistant/"
                floatWebViewHelper?.loadUrl("$h5UrlRoot?winstyle=float")
            }
            mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
        } catch (e: Exception) {
            e.printStackTrace()
            // The removal may itself throw if the window was never added.
            try {
                mWindowManager.removeView(mWebWindowView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hasWebViewAdded = false
        }
    }

    private fun removeParentView(view: View) {
        val parentView = view.parent
        if (parentView is FrameLayout) {
            parentView.removeView(view)
        }
    }

    private fun isPortrait(): Boolean {
        val currentRotation = mWindowManager.defaultDisplay.rotation
        // Rotations 0 and 180 count as portrait, and 90 and 270 count as landscape.
        return if (Surface.ROTATION_0 == currentRotation || Surface.ROTATION_180 == currentRotation || currentRotation == Surface.ROTATION_0) {
            true
        } else
            false
    }
}

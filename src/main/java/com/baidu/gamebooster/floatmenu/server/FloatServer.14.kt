package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.res.Configuration
import android.os.Binder
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.ui.widget.ZoomView
import com.brivitor.sdk.libcommon.sys.DisplayUtil

class FloatServer : Service() {
    private lateinit var wmWebParams: WindowManager.LayoutParams
    private lateinit var zoomEditComplete: TextView

    private lateinit var mWindowManager: WindowManager
    private lateinit var menuFunction: RelativeLayout
    private lateinit var zoomView: ZoomView
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var mWebWindowView: View

    private var maxWebWidth: Int = 0
    private var maxHorWebHeight = 0
    private var minWebHeight = 0
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0

    private var hasMenuViewAdded = false
    private var hasZoomViewAdded = false
    private var hasWebViewAdded = false



    private fun setHorChanged() {
        if (hasWebViewAdded) {
            val height = AppConfig.getYunDingHorFloatWindowHeight(applicationContext)
            wmWebParams.width = maxWebWidth
            // A stored height of zero or less counts as unset, so the default landscape height is
            // used instead.
            wmWebParams.height = if (height > 0) height else maxHorWebHeight
            // The move limits depend on the new size, so they are recomputed before clamping. For
            // example, a 1920 px wide display and a 1200 px window allow x from 0 to 720.
            maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
            maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height
            // Keep the web window inside the screen bounds
            if (wmWebParams.x > maxWebMoveX) {
                wmWebParams.x = maxWebMoveX
            } else if (wmWebParams.x < 0) {
                wmWebParams.x = 0
            }

            if (wmWebParams.y > maxWebMoveY) {
                wmWebParams.y = maxWebMoveY
            } else if (wmWebParams.y < 0) {
                wmWebParams.y = 0
            }
            // WindowManager throws if the view is not attached, so this only runs when
            // hasWebViewAdded is true.
            mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
        }
        if (hasZoomViewAdded) {
            zoomView.setMaxZoomHeight(maxHorWebHeight)
            zoomView.setMinZoomHeight(minWebHeight)
            zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
            zoomView.setZoomSize(
                wmWebParams.x,
                wmWebParams.y,
                wmWebParams.width,
                wmWebParams.height,
                mWindowManager.defaultDisplay.width,
                mWindowManager.defaultDisplay.height
            )

            var params: FrameLayout.LayoutParams =
                zoomEditComplete.layoutParams as FrameLayout.LayoutParams
            // Centres the 80dp button under the window. With x = 100, width = 1000 and 80dp = 240
            // px, leftMargin = 100 + 380 = 480.
            params.leftMargin =
                wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80)) / 2
            // Places the button 72dp above the window's bottom edge.
            params.topMargin =
                wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72)
            zoomEditComplete.layoutParams = params

        }

        if (hasMenuViewAdded) {
            yunDingEnterVer.visibility = View.GONE
            if (AppConfig.isShowYunDingEnter(this)) {
                yunDingEnterHor.visibility = View.VISIBLE
            } else {
                yunDingEnterHor.visibility = View.GONE
            }
            if (yunDingEnterHor.visibility == View.VISIBLE) {
                var lp = menuFunction.layoutParams
                // The menu is only widened when the horizontal entry takes up room in it.
                lp.width = DisplayUtil.dip2px(applicationContext, 370)
                menuFunction.layoutParams = lp
            }
        }

    }

    private fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Lets a bound client show or remove the floating windows.
     */
    inner class FloatBinder : Binder() {
        fun show() {
            addWindowView2Window()
        }

        fun hide() {
            removeWindowView()
        }
    }

}

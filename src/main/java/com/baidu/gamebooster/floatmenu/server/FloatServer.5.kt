package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.R
import com.brivitor.sdk.libcommon.sys.DisplayUtil

// Adds and removes the floating icon, menu and location windows and
// picks the icon colour from the VPN latency.
class FloatServer : Service() {
    private lateinit var wmParams: WindowManager.LayoutParams
    private lateinit var mWindowManager: WindowManager
    private lateinit var mWindowView: View
    private var hasAdded = false
    private var hasMenuViewAdded = false
    private var hasLocationViewAdded = false
    private var hasZoomViewAdded = false
    private lateinit var mMenuWindowView: View
    private lateinit var mLocationWindowView: View
    private lateinit var mZoomWebWindowView: View
    private lateinit var wmMenuParams: WindowManager.LayoutParams
    private lateinit var wmLocationParams: WindowManager.LayoutParams
    private lateinit var menu: View
    private lateinit var locationView: View
    internal lateinit var iconDelay: TextView
    private lateinit var iconDelayMs: TextView
    private lateinit var iconBall: ImageView
    private lateinit var menuFunction: RelativeLayout
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var mContainer: FrameLayout
    /**
     * Shared by the icon, menu and location views, so each fills its container.
     */
    private var mParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    private lateinit var mMenuContainer: FrameLayout
    private lateinit var mLocationContainer: FrameLayout
    internal lateinit var icon: View
    private fun removeZoomView() {
        // The flag keeps removeView from being called for a view the window manager does not hold.
        if (hasZoomViewAdded) {
            mWindowManager!!.removeView(mZoomWebWindowView)
            hasZoomViewAdded = false
        }
    }

    //显示
    private fun addWindowView2Window() {
        if (!hasAdded) {
            try {
                setFloatHide()
                // A view that still has a parent cannot be added to another container, so it is
                // detached first.
                removeParentView(icon)
                icon.layoutParams = mParams
                mContainer!!.addView(icon)
                Log.d("********", "1")
                mWindowManager!!.addView(mWindowView, wmParams)
                val dm = mWindowManager!!.defaultDisplay
                val width = dm.width
                val height = mWindowManager!!.defaultDisplay.height
                // The position is set after addView and applied by updateViewLayout below; for
                // example, a 1920 px tall display puts the icon at the left edge at y = 640.
                wmParams!!.x = 0
                wmParams!!.y = height / 3
                //激活标识
                hasAdded = true
                judgeIcon()
                Log.d("********", "2")
                mWindowManager!!.updateViewLayout(mWindowView, wmParams)
                Log.d("********", "3")
            } catch (e: Exception) {
                try {
                    // Rolls back a partial add so the next call can retry; the inner try covers
                    // the case where addView never succeeded.
                    mWindowManager!!.removeView(mWindowView)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                hasAdded = false
                e.printStackTrace()
            }
        }
    }

    /**
     * Colours the ball by latency: 0 gray, 1 to 80 green, 81 to 150 yellow, anything else (above
     * 150 or negative) red. With the VPN off it is gray and shows "0".
     */
    private fun judgeIcon() {
        if (BoosterEngine.isVpnRunning) {
            val boosterNodeServer = BoosterEngine.fetchBoosterInfo()
            if (boosterNodeServer.latency == 0L) {
                icon.alpha = 1.0f
                iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
                iconDelay.text = "" + boosterNodeServer.latency
                iconDelayMs.visibility = View.VISIBLE
                iconDelay.visibility = View.VISIBLE
            } else if (1 <= boosterNodeServer.latency && 80 >= boosterNodeServer.latency) {
                icon.alpha = 1.0f
                iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
                iconDelay.text = "" + boosterNodeServer.latency
                iconDelayMs.visibility = View.VISIBLE
                iconDelay.visibility = View.VISIBLE
            } else if (81 <= boosterNodeServer.latency && 150 >= boosterNodeServer.latency) {
                icon.alpha = 1.0f
                iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
                iconDelay.text = "" + boosterNodeServer.latency
                iconDelayMs.visibility = View.VISIBLE
                iconDelay.visibility = View.VISIBLE
            } else {
                icon.alpha = 1.0f
                iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
                iconDelay.text = "" + boosterNodeServer.latency
                iconDelayMs.visibility = View.VISIBLE
                iconDelay.visibility = View.VISIBLE
            }
        } else {
            icon.alpha = 1.0f
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
            iconDelay.text = "0"
            iconDelayMs.visibility = View.VISIBLE
            iconDelay.visibility = View.VISIBLE
        }
    }

    internal fun addMenuView() {
        // The flag keeps the menu window from being added twice; it is reset on failure so a later
        // call can retry.
        if (!hasMenuViewAdded) {
            try {
                removeParentView(menu)
                menu.layoutParams = mParams
                mMenuContainer.addView(menu)
                mWindowManager.addView(mMenuWindowView, wmMenuParams)
                hasMenuViewAdded = true
                // Both entries are hidden first, so only the one matching the current orientation
                // shows, and none when AppConfig turns the entry off.
                yunDingEnterVer.visibility = View.GONE
                yunDingEnterHor.visibility = View.GONE
                if (AppConfig.isShowYunDingEnter(this)) {
                    val lp = menuFunction.layoutParams
                    if (isPortrait()) {
                        yunDingEnterVer.visibility = View.VISIBLE
                        // The menu is 280 dp wide in portrait and 370 dp in landscape.
                        lp.width = DisplayUtil.dip2px(applicationContext, 280)
                    } else {
                        yunDingEnterHor.visibility = View.VISIBLE
                        lp.width = DisplayUtil.dip2px(applicationContext, 370)
                    }
                }
                // Re-lays out the menu window after the visibility and width changes above.
                mWindowManager.updateViewLayout(mMenuWindowView, wmMenuParams)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    mWindowManager.removeView(mMenuWindowView)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                hasMenuViewAdded = false
            }
        }
    }

    internal fun addLocationView() {
        if (!hasLocationViewAdded) {
            try {
                removeParentView(locationView)
                locationView.layoutParams = mParams
                mLocationContainer.addView(locationView)
                mWindowManager.addView(mLocationWindowView, wmLocationParams)
                hasLocationViewAdded = true
                mWindowManager.updateViewLayout(mLocationWindowView, wmLocationParams)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    mWindowManager.removeView(mLocationWindowView)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                hasLocationViewAdded = false
            }
        }
    }
}

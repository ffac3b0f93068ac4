package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.os.Binder
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.floatmenu.web.FloatWebViewHelper
import com.baidu.gamebooster.ui.widget.ZoomView
import com.baidu.ybb.R

/**
 * Service that owns the floating windows: the ball icon, the menu, the location grid, the web
 * panel and its zoom editor.
 */
class FloatServer : Service() {
    private lateinit var mWindowManager: WindowManager
    private lateinit var mWindowView: View
    private lateinit var mMenuWindowView: View
    private lateinit var mLocationWindowView: View
    private lateinit var mWebWindowView: View
    private lateinit var mZoomWebWindowView: View

    private lateinit var mContainer: FrameLayout
    private lateinit var mMenuContainer: FrameLayout
    private lateinit var mLocationContainer: FrameLayout
    private lateinit var mWebContainer: FrameLayout
    private lateinit var mZoomWebContainer: FrameLayout
    
    lateinit var icon: View
    private lateinit var iconBall: ImageView
    lateinit var iconDelay: TextView
    private lateinit var iconDelayMs: TextView

    private lateinit var menu: View
    private lateinit var gameName: TextView
    private lateinit var delay: TextView
    private lateinit var delayImg: ImageView
    private lateinit var locationNone: TextView
    private lateinit var locationLayout: ConstraintLayout
    lateinit var locationName: TextView
    lateinit var boost: TextView
    private lateinit var startGameImg: ImageView
    private lateinit var startGame: FrameLayout
    private lateinit var backToApp: FrameLayout
    private lateinit var hideFloatBall: FrameLayout
    private lateinit var menuLayout: View
    private lateinit var menuBox: View
    private lateinit var menuMask: View
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var menuFunction: RelativeLayout

    private lateinit var locationView: View
    lateinit var locationParentLayout: LinearLayout
    lateinit var gridLocation: GridView

    private lateinit var web: View
    private lateinit var webView: WebView
    private lateinit var webTitle: TextView
    private lateinit var webClose: ImageView
    private lateinit var webEdit: ImageView
    lateinit var webSwitch: Switch
    private lateinit var zoomWeb: View
    private lateinit var zoomView: ZoomView
    private lateinit var zoomEditComplete: TextView

    /**
     * These flags record whether each window root is currently attached to mWindowManager. They
     * start false because nothing is attached after inflation.
     */
    private var hasMenuViewAdded = false
    private var hasLocationViewAdded = false
    private var hasWebViewAdded = false

    private lateinit var floatWebViewHelper: FloatWebViewHelper

    private lateinit var mFloatBinder: FloatBinder

    /**
     * The binder handed to bound clients. show and hide only delegate to the service's own add and
     * remove methods.
     */
    inner class FloatBinder : Binder() {
        fun show() {
            addWindowView2Window()
        }

        fun hide() {
            removeWindowView()
        }
    }

    private fun initView() {
        // Each window gets its own copy of float_window_layout because one View can be attached to
        // the WindowManager only once. Separate roots let the menu, location and web windows be
        // added and removed independently.
        mWindowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mContainer = mWindowView.findViewById(R.id.llContainer)

        mMenuWindowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mMenuContainer = mMenuWindowView.findViewById(R.id.llContainer)

        mLocationWindowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mLocationContainer = mLocationWindowView.findViewById(R.id.llContainer)

        mWebWindowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mWebContainer = mWebWindowView.findViewById(R.id.llContainer)

        mZoomWebWindowView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mZoomWebContainer = mZoomWebWindowView.findViewById(R.id.llContainer)

        mFloatBinder = FloatBinder()

        // These are inflated with no parent, so the root layout params from XML are not applied.
        // Each view is expected to be placed inside one of the containers above.
        icon = View.inflate(applicationContext, R.layout.float_icon, null)
        menu = View.inflate(applicationContext, R.layout.float_menu, null)
        locationView = View.inflate(applicationContext, R.layout.float_location, null)
        web = View.inflate(applicationContext, R.layout.float_web, null)
        zoomWeb = View.inflate(applicationContext, R.layout.float_web_zoom, null)

        iconBall = icon.findViewById(R.id.icon_ball)
        iconDelay = icon.findViewById(R.id.icon_delay)
        iconDelayMs = icon.findViewById(R.id.icon_delay_ms)

        gameName = menu.findViewById(R.id.game_tv)
        delayImg = menu.findViewById(R.id.delay_img)
        delay = menu.findViewById(R.id.delay_tv)
        locationNone = menu.findViewById(R.id.location_none)
        locationLayout = menu.findViewById(R.id.layout_location)
        locationName = menu.findViewById(R.id.location_name)
        boost = menu.findViewById(R.id.boost_tv)
        startGameImg = menu.findViewById(R.id.start_game_img)
        startGame = menu.findViewById(R.id.start_game)
        backToApp = menu.findViewById(R.id.back_to_app)
        hideFloatBall = menu.findViewById(R.id.hide_float_ball)
        menuLayout = menu.findViewById(R.id.menu_layout)
        menuBox = menu.findViewById(R.id.menu_box)
        menuMask = menu.findViewById(R.id.menu_mask)
        yunDingEnterVer = menu.findViewById(R.id.yun_ding_enter_ver)
        yunDingEnterHor = menu.findViewById(R.id.yun_ding_enter_hor)
        menuFunction = menu.findViewById(R.id.menu_function)

        locationParentLayout = locationView.findViewById(R.id.location_parent_layout)
        gridLocation = locationView.findViewById(R.id.grid_location)

        webView = web.findViewById(R.id.web_view)
        webTitle = web.findViewById(R.id.web_title)
        webClose = web.findViewById(R.id.web_close)
        webSwitch = web.findViewById(R.id.web_switch)
        // The switch is set from the stored config only once, when the view is inflated. Later
        // changes to the config are not reflected here.
        webSwitch.isChecked = AppConfig.isClickFloatShowYunDing(applicationContext)
        webEdit = web.findViewById(R.id.web_edit)

        zoomView = zoomWeb.findViewById(R.id.zoom_view)
        zoomEditComplete = zoomWeb.findViewById(R.id.zoom_edit_complete)

        // This must run after webView and webTitle are looked up, because the helper is given
        // both.
        floatWebViewHelper = FloatWebViewHelper(applicationContext, webView, webTitle)
    }

    /**
     * WindowManager.removeView throws if the view is not attached, so the flag guards against
     * removing twice. It is cleared only after a successful removal.
     */
    internal fun removeMenuView() {
        if (hasMenuViewAdded) {
            mWindowManager.removeView(mMenuWindowView)
            hasMenuViewAdded = false
        }
    }

    /**
     * Uses the same guard as removeMenuView, so an unattached location window is skipped.
     */
    internal fun removeLocationView() {
        if (hasLocationViewAdded) {
            mWindowManager.removeView(mLocationWindowView)
            hasLocationViewAdded = false
        }
    }

    private fun removeWebView() {
        if (hasWebViewAdded) {
            mWindowManager.removeView(mWebWindowView)
            hasWebViewAdded = false
        }
    }

}

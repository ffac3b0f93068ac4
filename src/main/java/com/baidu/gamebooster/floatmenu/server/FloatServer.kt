package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.view.View
import android.view.ViewGroup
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
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.floatmenu.web.FloatWebViewHelper
import com.baidu.gamebooster.ui.widget.ZoomView

class FloatServer : Service() {

    private lateinit var mWindowManager: WindowManager
    private lateinit var mContainer: FrameLayout

    private lateinit var mWindowView: View

    private lateinit var mWebWindowView: View
    /**
     * Both lateinit params must be assigned before first access, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wmParams: WindowManager.LayoutParams
    private lateinit var wmWebParams: WindowManager.LayoutParams
    /**
     * The zoom, menu and location params stay null until their windows are built, so code using
     * them has to handle null.
     */
    private var wmZoomWebParams: WindowManager.LayoutParams? = null
    private var wmMenuParams: WindowManager.LayoutParams? = null
    private var wmLocationParams: WindowManager.LayoutParams? = null

    var isBoostingApp = false

    var changeBoostLocationAppInfo: BaseApp? = null
    private var isUserChangeBoostLocation = false

    private var startingVpn = false

    private lateinit var mFloatBinder: FloatBinder
    private lateinit var boost: TextView

    private lateinit var webSwitch: Switch
    private var iconBall: ImageView? = null
    private var startGame: FrameLayout? = null
    private var backToApp: FrameLayout? = null
    private var hideFloatBall: FrameLayout? = null
    private lateinit var mWebContainer: FrameLayout
    private lateinit var mZoomWebWindowView: View
    private lateinit var mZoomWebContainer: FrameLayout
    private var mMenuWindowView: View? = null
    private var mMenuContainer: FrameLayout? = null
    private var mLocationWindowView: View? = null
    private var mLocationContainer: FrameLayout? = null

    /**
     * These flags track each window separately. WindowManager rejects adding a view that is
     * already attached and removing one that is not.
     */
    private var hasAdded: Boolean = false
    private var hasWebViewAdded: Boolean = false

    private var hasZoomViewAdded: Boolean = false
    private var hasMenuViewAdded: Boolean = false
    private var hasLocationViewAdded: Boolean = false

    private var iconDelayMs: TextView? = null
    private var delay: TextView? = null
    private var menu: View? = null
    private var menuBox: View? = null
    private var menuLayout: View? = null
    private var menuMask: View? = null
    private var gameName: TextView? = null
    private var startGameImg: ImageView? = null
    private var delayImg: ImageView? = null
    private var yunDingEnterHor: FrameLayout? = null
    private var yunDingEnterVer: FrameLayout? = null
    private var menuFunction: RelativeLayout? = null

    private var web: View? = null
    private var webView: WebView? = null
    private var webTitle: TextView? = null
    private var webClose: ImageView? = null
    private var webEdit: ImageView? = null
    private var floatWebViewHelper: FloatWebViewHelper? = null

    private var zoomWeb: View? = null
    private lateinit var zoomView: ZoomView
    private lateinit var zoomEditComplete: TextView

    // Float ball and web window dragging state
    private var isFloatBallMoving = false
    private var isMove = false
    private var downWmX = 0
    private var downWmY = 0
    private var lastx = 0
    private var lasty = 0
    private var movex = 0
    private var movey = 0
    private var lastWebX = 0
    private var lastWebY = 0
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0
    private var maxWebWidth = 0
    private var maxHorWebHeight = 0
    private var maxVerWebHeight = 0
    private var minWebHeight = 0

    private lateinit var iconDelay: TextView

    private lateinit var icon: View
    private lateinit var locationName: TextView
    private var locationNone: TextView? = null
    private var locationView: View? = null
    private var locationLayout: ConstraintLayout? = null
    private lateinit var locationParentLayout: LinearLayout
    private lateinit var gridLocation: GridView
    /**
     * Both dimensions are MATCH_PARENT, so a child added with these params fills its container.
     */
    private var mParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    // 服务启动的命令
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The default from Service returns START_STICKY for current target SDKs, so the system may
        // restart this service after killing it and pass a null intent; that is why intent is
        // nullable.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * An inner class keeps a reference to this service, so hide and show act on the same window
     * views and flags. A client in this process gets this Binder directly, so the calls run on the
     * caller's thread.
     */
    inner class FloatBinder : Binder() {

        fun hide() {
            removeWindowView()
        }

        fun show() {
            addWindowView2Window()
        }
    }

}

/*
 * Runs a foreground service that draws floating windows over other apps: a draggable ball showing
 * boost latency, a full-screen menu, a location grid, a movable web panel and a full-screen editor
 * that moves and resizes that panel. Each window is its own container inflated from the same
 * layout, attached to WindowManager with its own LayoutParams and tracked by a has...Added flag,
 * so repeated add or remove calls do nothing. onCreate must run initWindowParams, initView and
 * initClick in that order; after that a coroutine loop repaints the ball and the menu once a
 * second from BoosterEngine state and the "float" shared preferences. Click listener classes act
 * on the service through its internal members, and startVpn turns the engine's start result back
 * into the boost button's state.
 */
package com.baidu.gamebooster.floatmenu.server

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.SplashActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.gamebooster.floatmenu.utils.RomUtil
import com.baidu.gamebooster.floatmenu.web.FloatWebViewHelper
import com.baidu.gamebooster.ui.other.AppNotification
import com.baidu.gamebooster.ui.widget.ZoomView
import com.baidu.ybb.R
import com.brivitor.sdk.libcommon.sys.DisplayUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Service that owns the floating windows: the ball icon, the menu, the location grid, the web
 * panel and its zoom editor.
 *
 * The suppression covers deprecated APIs such as TYPE_PHONE, TYPE_TOAST, defaultDisplay and
 * Notification.Builder(Context).
 */
@Suppress("DEPRECATION")
class FloatServer : Service() {

    /**
     * Obtained in initWindowParams. Every add, update and remove of the five windows goes through
     * it, so initWindowParams must run before any other window method touches it.
     */
    private lateinit var mWindowManager: WindowManager
    /**
     * Holds the ball view inside mWindowView. Its on-screen x decides which half-ball variant is
     * shown, and its measured size drives the drag and edge-snap arithmetic.
     */
    private lateinit var mContainer: FrameLayout

    /**
     * Root of the ball window, attached with wmParams. addWebView detaches and reattaches it so
     * that the ball stays stacked above the web panel.
     */
    private lateinit var mWindowView: View

    private lateinit var mWebWindowView: View
    /**
     * Ball window params use WRAP_CONTENT with START|TOP gravity, so x and y are absolute pixel
     * offsets from the top-left corner, which the drag handler rewrites.
     */
    private lateinit var wmParams: WindowManager.LayoutParams
    /**
     * Web panel params. Size and position are recomputed when the panel is added and on rotation,
     * changed by dragging, and resized by the zoom editor.
     */
    private lateinit var wmWebParams: WindowManager.LayoutParams
    //游戏内webView全屏布局参数
    private lateinit var wmZoomWebParams: WindowManager.LayoutParams
    //打开菜单的变量
    private lateinit var wmMenuParams: WindowManager.LayoutParams
    //打开选择定位的参数
    private lateinit var wmLocationParams: WindowManager.LayoutParams

    /**
     * 是否正在加速应用
     */
    var isBoostingApp = false

    var changeBoostLocationAppInfo: BaseApp? = null
    /**
     * Read only when the engine reports VPN_EXIT: startVpn launches restartVpnIfRequested only
     * while this is true.
     */
    internal var isUserChangeBoostLocation = false

    /**
     * True from the moment startVpn begins until the engine answers. While it is set, the menus
     * show 启动中, the start-game button is grey and not clickable, and handleFetchData shows zero
     * latency.
     */
    internal var startingVpn = false

    /**
     * Created in initView and returned by onBind. A bind that arrives before initView has run gets
     * null.
     */
    private var mFloatBinder: FloatBinder? = null
    /**
     * Boost start/stop button in the menu. Its text, colour and clickability are the visible boost
     * state; the menu refreshes and startVpn set them.
     */
    internal lateinit var boost: TextView

    internal lateinit var webSwitch: Switch
    private lateinit var iconBall: ImageView
    private lateinit var startGame: FrameLayout
    private lateinit var backToApp: FrameLayout
    private lateinit var hideFloatBall: FrameLayout
    private lateinit var mWebContainer: FrameLayout
    private lateinit var mZoomWebWindowView: View
    private lateinit var mZoomWebContainer: FrameLayout
    private lateinit var mMenuWindowView: View
    private lateinit var mMenuContainer: FrameLayout
    private lateinit var mLocationWindowView: View
    private lateinit var mLocationContainer: FrameLayout

    /**
     * Each has...Added flag mirrors whether its window is attached to WindowManager. The add
     * methods set it only after addView succeeds, and the remove methods check it first, because
     * WindowManager.removeView throws for a view that is not attached.
     */
    private var hasAdded: Boolean = false
    private var hasWebViewAdded: Boolean = false

    private var hasZoomViewAdded: Boolean = false
    private var hasMenuViewAdded: Boolean = false
    private var hasLocationViewAdded: Boolean = false

    private lateinit var iconDelayMs: TextView
    private lateinit var delay: TextView
    private lateinit var menu: View
    private lateinit var menuBox: View
    private lateinit var menuLayout: View
    private lateinit var menuMask: View
    private lateinit var gameName: TextView
    private lateinit var startGameImg: ImageView
    private lateinit var delayImg: ImageView
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var menuFunction: RelativeLayout

    private lateinit var web: View
    private lateinit var webView: WebView
    private lateinit var webTitle: TextView
    private lateinit var webClose: ImageView
    private lateinit var webEdit: ImageView
    private var floatWebViewHelper: FloatWebViewHelper? = null

    private lateinit var zoomWeb: View
    private lateinit var zoomView: ZoomView
    private lateinit var zoomEditComplete: TextView

    // Float ball and web window dragging state
    /**
     * 当前ICON是否在移动中
     */
    private var isFloatBallMoving = false
    /**
     * Set during ACTION_MOVE once the finger is 5 px or more from the down point on either axis.
     * On ACTION_UP it decides whether the ball keeps its new place or returns to downWmX/downWmY.
     */
    private var isMove = false
    /**
     * Ball window position at ACTION_DOWN. It is restored when the gesture turns out to be a tap.
     */
    private var downWmX = 0
    private var downWmY = 0
    /**
     * Raw screen coordinates of the ball's ACTION_DOWN. They are not updated while moving, so the
     * move threshold is measured from the start of the gesture.
     */
    private var lastx = 0
    private var lasty = 0
    /**
     * Snap target computed on release. It is kept between gestures, so a release where neither
     * side branch runs reuses the previous target.
     */
    private var movex = 0
    private var movey = 0
    /**
     * Last raw pointer position of a web panel drag. Unlike lastx it is updated on each move, so
     * each MOVE event applies only the newest step.
     */
    private var lastWebX = 0
    private var lastWebY = 0
    /**
     * Largest x and y the web panel can take while staying fully on screen: display size minus
     * panel size. They are recomputed whenever the panel's size or the orientation changes.
     */
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0
    /**
     * Size limits set once in initWindowParams from the smaller display side, so they are the same
     * in both orientations.
     */
    private var maxWebWidth = 0
    private var maxHorWebHeight = 0
    private var maxVerWebHeight = 0
    /**
     * 160 dp in pixels, the smallest height the zoom editor allows for the web panel.
     */
    private var minWebHeight = 0

    /**
     * Shows the latency as bare digits. Several methods parse its text with trim().toLong(), so it
     * must only ever hold an integer string.
     */
    internal lateinit var iconDelay: TextView

    internal lateinit var icon: View
    internal lateinit var locationName: TextView
    private lateinit var locationNone: TextView
    private lateinit var locationView: View
    private lateinit var locationLayout: ConstraintLayout
    internal lateinit var locationParentLayout: LinearLayout
    internal lateinit var gridLocation: GridView
    /**
     * A single MATCH_PARENT params object shared by every content view that is placed in its
     * container.
     */
    private val mParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    /**
     * Runs the refresh loop of onCreate; cancelled in onDestroy, so a recreated service runs one.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main)

    // 服务启动的命令
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Cancelling stops the refresh loop at its next delay call, which is a cancellation point,
        // so no repaint runs after the service is gone.
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("********", "FloatServer.onCreate:" + G.isSystemForceKilledRestore())
        // The flag picks the setup path. After a forced kill, the app-level init calls run first
        // inside a main-thread coroutine and the windows are built only after them. Otherwise the
        // engine is notified and the windows are built synchronously before the loop starts.
        if (G.isSystemForceKilledRestore()) {
            // Setup and the refresh loop share this one coroutine, so the loop cannot run before
            // the views it repaints exist.
            serviceScope.launch {
                //系统杀死通知 app 重启重新初始化悬浮窗
                (applicationContext as BoosterApp).callBriviTorInit()
                (applicationContext as BoosterApp).callInit()

                // Order matters: initWindowParams creates mWindowManager and the params, initView
                // creates the views that initClick wires up, and addWindowView2Window needs both
                // the manager and the views.
                initWindowParams()
                initView()
                initClick()
                // startForeground runs on both paths. The ball is attached at creation only when
                // the isBallOpen preference is true.
                startNotification()
                if (isFloatBallOpen()) {
                    addWindowView2Window()
                }
                // The try wraps the whole while loop, so any exception, for example from parsing
                // iconDelay, ends the loop and the displays stop refreshing until the service is
                // created again.
                try {
                    while (true) {
                        //若用户未保存任何加速应用，则更新未加速应用的菜单并等待1s
                        if (BoosterEngine.boosterAppRepository.isCacheEmpty()) {
                            updateNoBoostingAppMenu()
                            delay(1000)
                        } else {
                            //若已保存游戏应用
                            if (BoosterEngine.isVpnRunning()) {
                                //游戏加速中
                                if (hasMenuViewAdded || System.currentTimeMillis() - getFloatHide() < 10 * 1000) {
                                    // The fuller menu refresh runs while the menu is open or
                                    // within 10 s of the last touch (floatHide). Example: with the
                                    // ball released at time t, at t+9 s this branch runs and at
                                    // t+11 s only the icon refresh runs.
                                    updateBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateBoostingIcon()
                                    delay(1000)
                                }
                            } else {
                                //未加速游戏
                                iconDelay.text = "0"
                                // With no VPN running, the ball text is forced to 0, so both the
                                // full and half icon paths pick the grey variant.
                                isBoostingApp = false
                                if (hasMenuViewAdded) {
                                    updateNoBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateNoBoostingIcon()
                                    delay(1000)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Normal path: tell the engine about the service. If the VPN service is already
            // running but not bound, bind it. A bind failure is only logged, and window setup
            // still goes ahead.
            BoosterEngine.onFloatServiceCreate()
            val vpnServiceRunning = BoosterEngine.isVPNServiceRunning()
            Log.d("********", "isVpnRunning:" + vpnServiceRunning)
            if (vpnServiceRunning) {
                try {
                    val bindVpnService = BoosterEngine.isBindVpnService()
                    Log.d("********", "isBind:" + bindVpnService)
                    if (!bindVpnService) {
                        Log.d("********", "bind ok:" + BoosterEngine.bindVpnService())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same setup order as the restore path, but done before the loop's coroutine is
            // launched.
            initWindowParams()
            initView()
            initClick()
            startNotification()
            if (isFloatBallOpen()) {
                addWindowView2Window()
            }
            // The same once-a-second loop as the restore path, started after the windows are set
            // up.
            serviceScope.launch {
                try {
                    while (true) {
                        //若用户未保存任何加速应用，则更新未加速应用的菜单并等待1s
                        if (BoosterEngine.boosterAppRepository.isCacheEmpty()) {
                            updateNoBoostingAppMenu()
                            delay(1000)
                        } else {
                            //若已保存游戏应用
                            if (BoosterEngine.isVpnRunning()) {
                                //游戏加速中
                                if (hasMenuViewAdded || System.currentTimeMillis() - getFloatHide() < 10 * 1000) {
                                    updateBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateBoostingIcon()
                                    delay(1000)
                                }
                            } else {
                                //未加速游戏
                                iconDelay.text = "0"
                                isBoostingApp = false
                                if (hasMenuViewAdded) {
                                    updateNoBoostingAppMenu()
                                    delay(1000)
                                } else {
                                    updateNoBoostingIcon()
                                    delay(1000)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Repaints the ball from the text already in iconDelay, without asking the engine. It shows
     * the half ball at alpha 0.5 once 10 s have passed since floatHide and no drag is in progress,
     * and the full ball otherwise.
     */
    private fun updateNoBoostingIcon() {
        val floatHideTime = getFloatHide()
        if (System.currentTimeMillis() - floatHideTime >= 10 * 1000 && !isFloatBallMoving) {
            icon.alpha = 0.5f
            showHalfIcon(iconDelay.text.toString().trim().toLong())
        } else {
            icon.alpha = 1f
            showAllIcon(iconDelay.text.toString().trim().toLong())
        }
    }

    private fun updateBoostingIcon() {
        // Only after a successful boost does the ball take the engine's latency; until then it
        // keeps its earlier text and look. Example: latency 45 is written as "45", and the ball
        // turns green, as a full ball or as the green edge variant when idle.
        if (G.isBoostAppSuccess) {
            iconDelay.text = BoosterEngine.fetchBoosterInfo().latency.toString()
            val floatHideTime = getFloatHide()
            if (System.currentTimeMillis() - floatHideTime >= 10 * 1000 && !isFloatBallMoving) {
                icon.alpha = 0.5f
                showHalfIcon(iconDelay.text.toString().trim().toLong())
            } else {
                icon.alpha = 1f
                showAllIcon(iconDelay.text.toString().trim().toLong())
            }
        }
    }

    /**
     * Keeps the service in the foreground with an empty-text notification. The channel is created
     * on each call, which the platform allows because re-creating an existing channel with the
     * same values does nothing.
     */
    private fun startNotification() {
//        创建前台通知
        val nfIntent = Intent(this, FloatServer::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            nfIntent, 0
        )
        // From API 26 a foreground notification needs an existing channel.
        val localBuilder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("com.brivitor.booster", "com.brivitor.booster", NotificationManager.IMPORTANCE_HIGH)
            )
            Notification.Builder(this, "com.brivitor.booster")
        } else Notification.Builder(this))
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setTicker("")
        val localNotification = localBuilder.build()
        // The notification id must be non-zero for startForeground. Any fixed non-zero id keeps
        // one notification for the service.
        startForeground(26, localNotification)
    }

    /**
     * Chooses a window type the running API level accepts, then fills the five params objects. The
     * web panel limits come from the smaller display side s. For s = 1080: width 1080×0.83 = 896,
     * portrait height 1080×1.06 = 1144, landscape height 1080×0.89 = 961, each truncated by toInt.
     */
    private fun initWindowParams() {
        mWindowManager = application.getSystemService("window") as WindowManager
        wmParams = WindowManager.LayoutParams()
        wmMenuParams = WindowManager.LayoutParams()
        wmLocationParams = WindowManager.LayoutParams()
        wmWebParams = WindowManager.LayoutParams()
        wmZoomWebParams = WindowManager.LayoutParams()
        // From API 25, and on MIUI from API 23, req picks the type. Below API 25, MIUI devices end
        // up with TYPE_PHONE on either branch, and other devices use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            req()
        } else {
            if (RomUtil.isMiui()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    req()
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
                    wmMenuParams.type = WindowManager.LayoutParams.TYPE_PHONE
                    wmLocationParams.type = WindowManager.LayoutParams.TYPE_PHONE
                    wmWebParams.type = WindowManager.LayoutParams.TYPE_PHONE
                    wmZoomWebParams.type = WindowManager.LayoutParams.TYPE_PHONE
                }
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST
                wmMenuParams.type = WindowManager.LayoutParams.TYPE_TOAST
                wmLocationParams.type = WindowManager.LayoutParams.TYPE_TOAST
                wmWebParams.type = WindowManager.LayoutParams.TYPE_TOAST
                wmZoomWebParams.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        }

        wmParams.format = PixelFormat.RGBA_8888
        // FLAG_NOT_FOCUSABLE keeps key input, including back, going to the app underneath. Every
        // window here sets the same flag.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmParams.gravity = Gravity.START or Gravity.TOP
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        wmMenuParams.format = PixelFormat.RGBA_8888
        wmMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // The menu and location windows cover the whole screen, so a tap outside their content
        // lands on the mask or container whose click listener closes them.
        wmMenuParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmMenuParams.height = WindowManager.LayoutParams.MATCH_PARENT

        wmLocationParams.format = PixelFormat.RGBA_8888
        wmLocationParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmLocationParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmLocationParams.height = WindowManager.LayoutParams.MATCH_PARENT

        wmWebParams.format = PixelFormat.RGBA_8888
        wmWebParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmWebParams.gravity = Gravity.START or Gravity.TOP
        // The smaller of width and height is the same whatever the current orientation, which
        // keeps the panel limits stable across rotation.
        val smallest = mWindowManager.defaultDisplay.width
            .coerceAtMost(mWindowManager.defaultDisplay.height)
        maxWebWidth = (smallest * 0.83).toInt()
        maxVerWebHeight = (smallest * 1.06).toInt()
        maxHorWebHeight = (smallest * 0.89).toInt()
        minWebHeight = DisplayUtil.dp2px(application.resources, 160f).toInt()
        wmWebParams.width = maxWebWidth
        wmWebParams.height = maxVerWebHeight
        // Initial drag limits for the default size. addWebView recomputes them for the size it
        // actually uses.
        maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
        maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height

        wmZoomWebParams.format = PixelFormat.RGBA_8888
        wmZoomWebParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // The zoom window spans the whole screen, so the panel rectangle handed to zoomView is in
        // plain screen coordinates.
        wmZoomWebParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmZoomWebParams.height = WindowManager.LayoutParams.MATCH_PARENT
    }


    /**
     * Sets all five types together. TYPE_APPLICATION_OVERLAY is the overlay type for apps from API
     * 26; earlier levels get TYPE_PHONE.
     */
    private fun req() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            wmMenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            wmLocationParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            wmWebParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            wmZoomWebParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
            wmMenuParams.type = WindowManager.LayoutParams.TYPE_PHONE
            wmLocationParams.type = WindowManager.LayoutParams.TYPE_PHONE
            wmWebParams.type = WindowManager.LayoutParams.TYPE_PHONE
            wmZoomWebParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
    }

    /**
     * Inflates five identical containers, one per window, and separately the five content views,
     * then caches their child views. A content view is put into its container only when its window
     * is added, so the same view object is reused every time a window opens.
     */
    private fun initView() {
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
        // The switch starts from the saved setting. Its listener is attached later in initClick,
        // so this assignment does not fire the toast.
        webSwitch.isChecked = AppConfig.isClickFloatShowYunDing(applicationContext)
        webEdit = web.findViewById(R.id.web_edit)

        zoomView = zoomWeb.findViewById(R.id.zoom_view)
        zoomEditComplete = zoomWeb.findViewById(R.id.zoom_edit_complete)

        // The helper loads pages into webView and keeps webTitle in step. addWebView asks it for
        // the current URL so it does not reload an open page.
        floatWebViewHelper = FloatWebViewHelper(applicationContext, webView, webTitle)
    }

    /**
     * Guarded by the flag so repeated calls do nothing. The menu mask and other listeners call it
     * to close the menu.
     */
    internal fun removeMenuView() {
        if (hasMenuViewAdded) {
            mWindowManager.removeView(mMenuWindowView)
            hasMenuViewAdded = false
        }
    }

    /**
     * Flag-guarded detach of the location grid window. Tapping its container calls it too.
     */
    internal fun removeLocationView() {
        if (hasLocationViewAdded) {
            mWindowManager.removeView(mLocationWindowView)
            hasLocationViewAdded = false
        }
    }

    /**
     * Called by the web panel's close button. The page stays loaded in webView, so reopening the
     * panel does not reload it.
     */
    private fun removeWebView() {
        if (hasWebViewAdded) {
            mWindowManager.removeView(mWebWindowView)
            hasWebViewAdded = false
        }
    }

    /**
     * Called after the editor's done button has saved the height.
     */
    private fun removeZoomView() {
        if (hasZoomViewAdded) {
            mWindowManager!!.removeView(mZoomWebWindowView)
            hasZoomViewAdded = false
        }
    }

    //显示
    private fun addWindowView2Window() {
        // Shows the ball. It stamps floatHide so the ball starts fully visible, moves icon into
        // its container, attaches the window, then places it at the left edge one third of the way
        // down. Example: a display height of 2400 gives y = 800. On any failure it detaches the
        // window and clears hasAdded.
        if (!hasAdded) {
            try {
                setFloatHide()
                // A view can have only one parent, so icon is taken out of any earlier container
                // before addView.
                removeParentView(icon)
                icon.layoutParams = mParams
                mContainer!!.addView(icon)
                Log.d("********", "1")
                mWindowManager!!.addView(mWindowView, wmParams)
                val dm = mWindowManager!!.defaultDisplay
                val width = dm.width
                val height = mWindowManager!!.defaultDisplay.height
                // x = 0 pins the ball to the left edge because of START|TOP gravity. The new
                // position takes effect through updateViewLayout below.
                wmParams!!.x = 0
                wmParams!!.y = height / 3
                //激活标识
                hasAdded = true
                // Paints the current state at once instead of waiting up to a second for the loop.
                judgeIcon()
                Log.d("********", "2")
                mWindowManager!!.updateViewLayout(mWindowView, wmParams)
                Log.d("********", "3")
            } catch (e: Exception) {
                try {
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
     * Sets the full ball's colour from the engine's latency: 0 grey, 1–80 green, 81–150 yellow,
     * anything else (above 150, or negative) red. Example: 151 → red. With no VPN it shows grey
     * and 0. In every case alpha is 1 and the digits are visible.
     */
    private fun judgeIcon() {
        if (BoosterEngine.isVpnRunning()) {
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

    /**
     * Attaches the full-screen menu, then shows at most one shortcut entry: the vertical one in
     * portrait, the horizontal one in landscape. It widens menuFunction to 280 dp or 370 dp to fit
     * that entry.
     */
    internal fun addMenuView() {
        if (!hasMenuViewAdded) {
            try {
                removeParentView(menu)
                menu.layoutParams = mParams
                mMenuContainer.addView(menu)
                mWindowManager.addView(mMenuWindowView, wmMenuParams)
                hasMenuViewAdded = true
                // Both entries are hidden first, so an entry left over from the other orientation
                // never stays visible.
                yunDingEnterVer.visibility = View.GONE
                yunDingEnterHor.visibility = View.GONE
                if (AppConfig.isShowYunDingEnter(this)) {
                    val lp = menuFunction.layoutParams
                    if (isPortrait()) {
                        yunDingEnterVer.visibility = View.VISIBLE
                        lp.width = DisplayUtil.dip2px(applicationContext, 280f)
                    } else {
                        yunDingEnterHor.visibility = View.VISIBLE
                        lp.width = DisplayUtil.dip2px(applicationContext, 370f)
                    }
                }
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

    /**
     * Attaches the full-screen location grid. On failure it detaches the window and clears the
     * flag, as the other add methods do.
     */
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

    /**
     * Shows the web panel sized for the current orientation. It reattaches the ball so the ball
     * stays on top, and loads the start page only when nothing is loaded yet. Returns at once if
     * the panel is already attached.
     */
    fun addWebView() {
        if (hasWebViewAdded) {
            return
        }
        try {
            removeParentView(web)
            web.layoutParams = mParams
            mWebContainer.addView(web)

            // Portrait uses the saved height if positive, else maxVerWebHeight. The panel is
            // centred horizontally and placed at 42.5% of the spare height. Example on 1080×2340
            // with no saved height: 896×1144 at x = 92, y = (2340 − 1144) × 0.425 = 508.
            if (isPortrait()) {
                val portrainHigh = AppConfig.getYunDingVerFloatWindowHeight(applicationContext)
                wmWebParams.width = maxWebWidth
                wmWebParams.height = if (portrainHigh > 0) portrainHigh else maxVerWebHeight
                wmWebParams.x = (mWindowManager.defaultDisplay.width - wmWebParams.width) / 2
                wmWebParams.y = ((mWindowManager.defaultDisplay.height - wmWebParams.height).toDouble() * .425).toInt()
            } else {
                // Landscape uses the saved landscape height or maxHorWebHeight and centres the
                // panel on both axes. Example on 2340×1080: 896×961 at x = 722, y = 59.
                val landSpaceHigh = AppConfig.getYunDingHorFloatWindowHeight(applicationContext)
                wmWebParams.width = maxWebWidth
                wmWebParams.height = if (landSpaceHigh > 0) landSpaceHigh else maxHorWebHeight
                wmWebParams.x = (mWindowManager.defaultDisplay.width - wmWebParams.width) / 2
                wmWebParams.y = (mWindowManager.defaultDisplay.height - wmWebParams.height) / 2
            }

            // The drag limits follow the size just chosen, so a taller saved height lowers
            // maxWebMoveY.
            maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
            maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height

            mWindowManager.addView(mWebWindowView, wmWebParams)
            hasWebViewAdded = true
            // Records in the YunDing preferences that the web panel has been shown.
            getSharedPreferences("YunDing", Context.MODE_PRIVATE).run {
                edit().apply {
                    putBoolean("isShowYDFloat", true)
                    apply()
                }
            }
            // 先移除悬浮球再添加，保证其层级在网页窗体之上。
            mWindowManager.removeView(mWindowView)
            // wmParams still holds the ball's position, so the ball comes back where it was. If
            // the ball window is not attached, removeView throws and the catch detaches the web
            // panel again.
            mWindowManager.addView(mWindowView, wmParams)

            // Loads only when the helper has no URL, so reopening the panel keeps the page and its
            // state. Test builds pick the test host, and winstyle=float is added as a query
            // parameter.
            if (TextUtils.isEmpty(floatWebViewHelper?.getUrl())) {
                val h5UrlRoot = if (G.isTest(applicationContext))
                    "https://test.host.example/h5app/teamfightTacticsAssistant/"
                else
                    "https://www.host.example/h5app/teamfightTacticsAssistant/"
                floatWebViewHelper?.loadUrl("$h5UrlRoot?winstyle=float")
            }
            // Applies the final params after the ball has been reattached, so the panel's size and
            // position are set.
            mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                mWindowManager.removeView(mWebWindowView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hasWebViewAdded = false
        }
    }

    /**
     * Opens the resize editor over the web panel. It gives zoomView the orientation's height
     * limits, the drag limits and the panel rectangle, then places the done button centred on an
     * 80 dp span, 72 dp above the panel's bottom edge. Example: x = 92, width 896, 80 dp = 240 px
     * gives leftMargin = 92 + 328 = 420.
     */
    private fun addZoomView() {
        if (!hasZoomViewAdded) {
            try {
                removeParentView(zoomWeb)
                zoomWeb.layoutParams = mParams
                mZoomWebContainer.addView(zoomWeb)
                mWindowManager.addView(mZoomWebWindowView, wmZoomWebParams)
                hasZoomViewAdded = true

                val maxZoomHeight = if (isPortrait()) maxVerWebHeight else maxHorWebHeight
                zoomView.setMinZoomHeight(minWebHeight)
                zoomView.setMaxZoomHeight(maxZoomHeight)
                zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
                zoomView.setZoomSize(wmWebParams.x, wmWebParams.y, wmWebParams.width, wmWebParams.height, mWindowManager.defaultDisplay.width, mWindowManager.defaultDisplay.height)
                val rl = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                rl.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80f)) / 2
                rl.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72f)
                mWindowManager.updateViewLayout(mZoomWebWindowView, wmZoomWebParams)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    mWindowManager.removeView(mZoomWebWindowView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                hasZoomViewAdded = false
            }
        }
    }


    /**
     * Runs each second while the VPN is up and the menu is open or recently touched. Until
     * G.isBoostAppSuccess is set it only shows a grey 0ms and returns. After that it shows the
     * location row, sets the start-game and boost buttons according to startingVpn, and
     * handleFetchData fills in latency, name and location.
     */
    suspend fun updateBoostingAppMenu() {
        if (BoosterEngine.isVpnRunning()){
            try {

                if (!G.isBoostAppSuccess){
                    delay.text = "0ms"
                    delay.setTextColor(Color.GRAY)
                    return
                }

                locationLayout.visibility = View.VISIBLE
                locationNone.visibility = View.GONE
                // While a start is in progress, the boost button keeps the 启动中 state that startVpn
                // gave it.
                if (startingVpn) {
                    startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
                    startGame.isClickable = false
                } else {
                    startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game))
                    startGame.isClickable = true
                    boost.text = "停止"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_red_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round_red)
                    isBoostingApp = true
                }
                handleFetchData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Refreshes the float menu's game, boost and location widgets while no app is boosting
    suspend fun updateNoBoostingAppMenu() {
        
        // The last boosted package, saved by handleFetchData, decides between the empty menu and a
        // menu that offers to boost that game again. Both "" and null count as none.
        val packageName = getLastBoostPackageName()
        // 无加速游戏
        if (TextUtils.isEmpty(packageName)) {
            gameName.text = "无"
            boost.text = "启动"
            boost.isClickable = true
            boost.setTextColor(resources.getColor(R.color.float_black_text))
            boost.background = resources.getDrawable(R.drawable.bg_round2)
            
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
            delay.setTextColor(Color.GRAY)
            iconDelay.text = "0"
            delay.text = "0ms"
            
            locationLayout.visibility = View.GONE
            locationNone.visibility = View.VISIBLE
            
            startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
            startGame.isClickable = false
            
            // Same fade rule as updateNoBoostingIcon: at least 10 000 ms since floatHide and no
            // drag in progress.
            val floatHide = getFloatHide()
            if (System.currentTimeMillis() - floatHide >= 10000L && !isFloatBallMoving) {
                icon.alpha = 0.5f
                showHalfIcon(iconDelay.text.toString().trim().toLong())
            } else {
                icon.alpha = 1.0f
                showAllIcon(iconDelay.text.toString().trim().toLong())
            }
            
            return
        }
        
        // Names longer than five characters are cut to five plus an ellipsis, so a 7-character
        // name keeps its first 5 characters followed by "...". A null or empty name shows 无.
        var game = getLastBoostGameName()
        // 设置gameName
        if (!TextUtils.isEmpty(game)) {
            if (game!!.length > 5) {
                gameName.text = game.substring(0, 5) + "..."
            } else {
                gameName.text = game
            }
        } else {
            gameName.text = "无"
        }
        // 设置延迟fake图标
        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
        delay.setTextColor(Color.GRAY)
        iconDelay.text = "0"
        delay.text = "0ms"
        // icon
        val floatHide = getFloatHide()
        if (System.currentTimeMillis() - floatHide >= 10000L && !isFloatBallMoving) {
            icon.alpha = 0.5f
            showHalfIcon(iconDelay.text.toString().trim().toLong())
        } else {
            icon.alpha = 1.0f
            showAllIcon(iconDelay.text.toString().trim().toLong())
        }
        
        // 加速按钮
        if (startingVpn) {
            // Because this refresh runs every second, checking startingVpn keeps the button grey
            // and disabled during a start instead of re-enabling it.
            boost.text = "启动中"
            boost.isClickable = false
            boost.setTextColor(resources.getColor(R.color.float_gray_text))
        } else {
            boost.text = "启动"
            boost.isClickable = true
            boost.setTextColor(resources.getColor(R.color.float_black_text))
        }
        boost.background = resources.getDrawable(R.drawable.bg_round2)
        
        // 开始按钮
        startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
        startGame.isClickable = false
        
        // 加速地址
        locationLayout.visibility = View.VISIBLE
        locationNone.visibility = View.GONE
        // The package is looked up first as an installed app, then as an H5 app key. If neither
        // exists the method returns and the location text keeps its earlier value. A null
        // currentLocation makes !! throw, and the catch only prints it.
        try {
            var location: BoosterConfig.Location?
            val app = BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(packageName!!)
            if (app == null) {
                val h5 = BoosterEngine.boosterAppRepository.getH5AppByKey(packageName)
                if (h5 == null) {
                    return
                } else {
                    location = BoosterEngine.boosterAppRepository.getLocationByKey(h5.currentLocation!!)
                }
            } else {
                location = BoosterEngine.boosterAppRepository.getLocationByKey(app.currentLocation!!)
            }
            locationName.text = location?.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
    }
    
    
    
    /**
     * Game name written by handleFetchData; "" when nothing is stored.
     */
    private fun getLastBoostGameName(): String? {
        val float = getSharedPreferences("float", Context.MODE_PRIVATE)
        return float.getString("lastBoostGame", "")
    }

    /**
     * 根据当前要求获显示半圆
     */
    private fun showHalfIcon(delay: Long) {
        // Does nothing unless the ball is attached and not being dragged. The container's x picks
        // the side: left of mid-screen shows the left half aligned with FIT_START, otherwise the
        // right half with FIT_END. Example: width 1080, x = 0 → left; x = 960 → right. Uses the
        // same latency bands as judgeIcon.
        if (hasAdded && !isFloatBallMoving) {
            val location = IntArray(2)
            mContainer.getLocationOnScreen(location)
            if (delay == 0L) {
                //waiting
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_gray))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_gray))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                this.delay.setTextColor(android.graphics.Color.GRAY)
            } else if (1L <= delay && 80L >= delay ) {
                //好
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_green))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_green))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
             this.delay.setTextColor(android.graphics.Color.GREEN)

            } else if (81L <= delay && 150L >= delay) {
                //中
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_yellow))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_yellow))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
              this.delay.setTextColor(android.graphics.Color.YELLOW)
            } else {
                //差
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_red))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_red))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
              this.delay.setTextColor(android.graphics.Color.RED)
            }
            // The digits are made INVISIBLE rather than GONE, so they keep their layout space and
            // the ball's size does not change.
            iconDelay.setVisibility(View.INVISIBLE)
            iconDelayMs.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Full-ball version of showHalfIcon. It uses the same four latency bands for the ball, the
     * wifi image and the delay colour, and makes the digits visible again. Returns at once if the
     * ball is not attached.
     */
    fun showAllIcon(delay: Long) {
        if (!hasAdded) {
            return
        }
        if (delay == 0L) {
            //waiting
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
         this.delay.setTextColor(android.graphics.Color.GRAY)
        } else if (1L <= delay && 80L >= delay) {
            //好
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
          this.delay.setTextColor(android.graphics.Color.GREEN)

        } else if (81L <= delay && 150L >= delay ) {
            //中
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
            this.delay.setTextColor(android.graphics.Color.YELLOW)
        } else {
            //差
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
            this.delay.setTextColor(android.graphics.Color.RED)
        }
        iconDelay.setVisibility(View.VISIBLE)
        iconDelayMs.setVisibility(View.VISIBLE)
    }

    /**
     * Reads the engine info once per refresh. During a start it shows grey zero. Otherwise it
     * writes the latency to the menu and the ball, then, only if the ball is attached, picks the
     * half or full look. Finally it stores the current app as the last boosted game and updates
     * the name and location texts.
     */
    suspend fun handleFetchData() {
        val boosterInfo = BoosterEngine.fetchBoosterInfo()
        val remove = getFloatHide()
        if (startingVpn) {
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
            delay.setTextColor(Color.GRAY)
            delay.text = "0ms"

            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
            iconDelay.text = "0"
        } else {
            // Latency is written to both texts first. The early return below, taken when the ball
            // is detached, also skips saving the last game and the name and location updates at
            // the end.
            delay.text = boosterInfo.latency.toString() + "ms"
            iconDelay.text = boosterInfo.latency.toString()

            // Nothing more to update while the float window is not shown
            if (!hasAdded) return

            // After 10 seconds without interaction the idle ball fades to half visibility
            if (System.currentTimeMillis() - remove >= 10 * 1000) {
                // While a drag is in progress the half ball is not used; the full ball is coloured
                // directly, with the same bands as showAllIcon.
                if (!isFloatBallMoving) {
                    icon.alpha = 0.5f
                    showHalfIcon(iconDelay.text.toString().trim().toLong())
                } else {
                    if (boosterInfo.latency == 0L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                        delay.setTextColor(Color.GRAY)
                    } else if (1L <= boosterInfo.latency && boosterInfo.latency <= 80L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
                        delay.setTextColor(Color.GREEN)
                    } else if (81L <= boosterInfo.latency && boosterInfo.latency <= 150L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
                        delay.setTextColor(Color.YELLOW)
                    } else {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
                        delay.setTextColor(Color.RED)
                    }
                }
            } else {
                // Within 10 s of the last touch the full ball is shown, coloured by the same
                // latency bands.
                if (boosterInfo.latency == 0L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                    delay.setTextColor(Color.GRAY)
                } else if (1L <= boosterInfo.latency && boosterInfo.latency <= 80L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
                    delay.setTextColor(Color.GREEN)
                } else if (81L <= boosterInfo.latency && boosterInfo.latency <= 150L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
                    delay.setTextColor(Color.YELLOW)
                } else {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
                    delay.setTextColor(Color.RED)
                }
            }

        }

        // Any current boosting app becomes the last boosted game.
        val app = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()
        val name = app?.name
        // The boosting app is kept as the last boosted game, which the menu offers once the boost
        // has stopped (updateNoBoostingAppMenu, BoostClickListener).
        if (app != null) {
            getSharedPreferences("float", Context.MODE_PRIVATE).edit()
                .putString("lastBoostGamePackageName", app.packageName)
                .putString("lastBoostGame", name)
                .apply()
        }
        gameName.text = if (!TextUtils.isEmpty(name)) if (name!!.length > 5) name.substring(0, 5) + "..." else
            name
        else
            "无"

        // If there is no current app, or it has no location key, the location text keeps its
        // earlier value.
        val appKey = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()?.currentLocation
        if (appKey != null) {
            val locationData = BoosterEngine.boosterAppRepository.getLocationByKey(appKey)
            val locationName = locationData?.name
            this@FloatServer.locationName.text = locationName
        }

    }

    /**
     * Time in milliseconds of the last ball show or touch release, written by setFloatHide. It is
     * 0 when never set, which makes every ten-second check true at once, so the ball starts faded.
     */
    private fun getFloatHide(): Long {
        val sharedPreferences = getSharedPreferences("float", Context.MODE_PRIVATE)
        val remove = sharedPreferences.getLong("floatHide", 0L)
        return remove
    }

    /**
     * Detaches only from a FrameLayout parent, which is what every container here is. A view under
     * any other kind of parent stays where it is.
     */
    private fun removeParentView(view: View) {
        val parent = view.parent
        if (parent is FrameLayout) {
            parent.removeView(view)
        }
    }

    /**
     * FloatBinder.hide calls this. It is flag-guarded like the other remove methods.
     */
    fun removeWindowView() {
        if (hasAdded) {
            mWindowManager.removeView(mWindowView)
            hasAdded = false
        }
    }

    /**
     * Package saved by handleFetchData. Mode 0 is MODE_PRIVATE.
     */
    fun getLastBoostPackageName(): String? {
        val preferences = getSharedPreferences("float", 0)
        return preferences.getString("lastBoostGamePackageName", "")
    }

    private fun isFloatViewShow(): Boolean {
        val preferences = getSharedPreferences("float", 0)
        return preferences.getBoolean("open", true)
    }

    /**
     * Wires every listener once, so it must run after initView. The mask closes the menu. The
     * empty listener on menuBox makes it clickable, so it consumes taps on itself and those taps
     * do nothing.
     */
    private fun initClick() {
        icon.setOnClickListener(IconClickListener(this))
        backToApp.setOnClickListener(FloatServerBackAppClickListener(this))
        hideFloatBall.setOnClickListener(BallCloseClickListener(this))
        menuMask.setOnClickListener {
            removeMenuView()
        }
        menuBox.setOnClickListener { }
        boost.setOnClickListener(BoostClickListener(this))
        startGame.setOnClickListener(FloatServerStartGameClickListener(this))

        // Drag handler for the ball. Down and move return false, and release returns isMove, so a
        // tap still reaches the view's own click handling and IconClickListener.
        icon.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val wm = mWindowManager
                val screenWidth = wm.defaultDisplay.width
                val screenHeight = mWindowManager.defaultDisplay.height
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Marking the drag makes the refresh paths keep the ball at full size
                        // while the finger is down.
                        isFloatBallMoving = true
                        icon.alpha = 1f
                        showAllIcon(iconDelay.text.toString().trim().toLong())
                        lastx = event.rawX.toInt()
                        lasty = event.rawY.toInt()
                        downWmX = wmParams.x
                        downWmY = wmParams.y
                        isMove = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        icon.alpha = 1f
                        showAllIcon(iconDelay.text.toString().trim().toLong())
                        if (lastx != event.rawX.toInt() || lasty != event.rawY.toInt()) {
                            val currentx = event.rawX.toInt()
                            val currenty = event.rawY.toInt()
                            val dx = Math.abs(currentx - lastx)
                            val dy = Math.abs(currenty - lasty)
                            // Either axis must move at least 5 px from the down point, because
                            // lastx/lasty are not updated during the move. A drag of dx=40, dy=3
                            // counts as a move.
                            isMove = dx >= 5 || dy >= 5
                            // 重新设置按钮坐标
                            wmParams.x = currentx - mContainer.measuredWidth / 2
                            // x centres the container on the finger, and its top edge sits one
                            // container height above the finger. Example: a 150×150 container with
                            // the finger at (500, 900) gives x = 425, y = 750.
                            wmParams.y = currenty - mContainer.measuredHeight
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        icon.alpha = 1f
                        showAllIcon(iconDelay.text.toString().trim().toLong())
                        // Release restarts the ten-second fade timer and ends the drag state.
                        setFloatHide()
                        isFloatBallMoving = false
                        val currentx = event.rawX.toInt()
                        val currenty = event.rawY.toInt()
                        var replace = false
                        // Taken together, the three checks make replace true for every y except
                        // exactly measuredHeight or screenHeight − measuredHeight.
                        if (currenty < mContainer.measuredHeight) {
                            //上面
                            replace = true
                        }
                        if (currenty > screenHeight - mContainer.measuredHeight) {
                            //下面
                            replace = true
                        }
                        if (currenty > mContainer.measuredHeight && currenty < screenHeight - mContainer.measuredHeight) {
                            replace = true
                        }
                        if (replace) {
                            // Snaps to the nearer side. Example: screen 1080, container 150,
                            // release at x = 500 → 425 < 540 → x = 0; release at x = 800 → x =
                            // 1080 − 150 = 930. y centres the ball on the finger. If the value
                            // equals 540 exactly, neither branch runs.
                            if (currentx - mContainer.measuredWidth / 2 < screenWidth / 2) {
                                //左半边
                                movex = 0
                                movey = currenty - mContainer.measuredHeight / 2
                            } else if (currentx - mContainer.measuredWidth / 2 > screenWidth / 2) {
                                //右半边
                                movex = screenWidth - mContainer.measuredWidth
                                movey = currenty - mContainer.measuredHeight / 2
                            }
                        }
                        // 每次移动视图结束后刷新按钮坐标
                        //添加到当前的位置
                        wmParams.x = movex
                        wmParams.y = movey
                        // A tap puts back the position from ACTION_DOWN, undoing any small shift
                        // the move events made.
                        if (isMove) {
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                        } else {
                            wmParams.x = downWmX
                            wmParams.y = downWmY
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                        }
                        return isMove
                    }
                }
                return false
            }
        })

        locationLayout.setOnClickListener(FloatServerMenuClickListener(this))
        // Tapping anywhere on the full-screen location container closes it.
        mLocationContainer.setOnClickListener {
            removeLocationView()
        }
        // Grid item clicks go to the listener class, which gets the service to act on the chosen
        // location.
        gridLocation.setOnItemClickListener(FloatServerLocationItemClickListener(this))

        yunDingEnterVer.setOnClickListener(FloatServerYunDingClickListener(this))
        yunDingEnterHor.setOnClickListener(FloatServerYunDingAltClickListener(this))
        webClose.setOnClickListener {
            removeWebView()
        }

        // Moves the web panel by the pointer step since the last event and clamps it to
        // 0..maxWebMoveX and 0..maxWebMoveY. Example: limit 184, panel at 92, a 150 px step gives
        // 242, clamped to 184. Returning true consumes every touch that reaches web itself.
        web.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastWebX = event.rawX.toInt()
                        lastWebY = event.rawY.toInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val currentx = event!!.rawX.toInt()
                        val currenty = event!!.rawY.toInt()
                        if (lastWebX != currentx || lastWebY != currenty) {
                            wmWebParams.x = currentx - lastWebX + wmWebParams.x
                            wmWebParams.y = currenty - lastWebY + wmWebParams.y
                            if (wmWebParams.x < 0) {
                                wmWebParams.x = 0
                            } else if (wmWebParams.x > maxWebMoveX) {
                                wmWebParams.x = maxWebMoveX
                            }
                            if (wmWebParams.y < 0) {
                                wmWebParams.y = 0
                            } else if (wmWebParams.y > maxWebMoveY) {
                                wmWebParams.y = maxWebMoveY
                            }
                            mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
                            lastWebX = currentx
                            lastWebY = currenty
                        }
                    }
                }
                return true
            }
        })

        // Each toggle shows a toast and saves the choice that decides whether tapping the ball
        // opens the helper panel.
        webSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, checked: Boolean) {
                Toast.makeText(this@FloatServer, "已${if(checked) "开启" else "关闭"}悬浮球快捷打开云顶助手功能",Toast.LENGTH_SHORT).show()
                AppConfig.setClickFloatShowYunDing(applicationContext, checked)
            }
        })

        // zooming moves the done button by the vertical step the editor reports. zoomEnd commits
        // the new height to the panel and recomputes maxWebMoveY, because a taller panel can
        // travel less. Example: display height 2340 and new height 1000 give 1340.
        zoomView.setOnZoomListener(object : ZoomView.OnZoomListener {
            override fun zooming(moveYDistance: Int) {
                val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                params.topMargin = params.topMargin + moveYDistance
                zoomEditComplete.layoutParams = params
            }

            override fun zoomEnd(frameHeight: Int) {
                wmWebParams.height = frameHeight
                maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height
                zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
                mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
            }

        })

        // Moves the real web window together with the editor's frame and re-centres the done
        // button with the same formula as addZoomView.
        zoomView.setOnMoveListener(object : ZoomView.OnMoveListener {
            override fun moving(moveX: Int, moveY: Int, moveXDistance: Int, moveYDistance: Int) {
                wmWebParams.x = moveX
                wmWebParams.y = moveY
                mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
                val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                params.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext,80f)) / 2
                params.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext,72f)
                zoomEditComplete.layoutParams = params
            }

        })

        // Opens the editor over the current panel and tells the user to hold the bottom handle to
        // resize.
        webEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                addZoomView()
                Toast.makeText(this@FloatServer, "按住悬浮窗底部按钮可调整大小", Toast.LENGTH_SHORT).show()
            }
        })

        // Saves the height under the current orientation's key, so each orientation keeps its own
        // size for addWebView and the rotation handlers, then closes the editor.
        zoomEditComplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPortrait()) {
                    AppConfig.setYunDingVerFloatWindowHeight(applicationContext,wmWebParams.height)
                } else {
                    AppConfig.setYunDingHorFloatWindowHeight(applicationContext,wmWebParams.height)
                }
                removeZoomView()
            }
        })

    }

    /**
     * Stamps the current time. For the next ten seconds the ball stays full and the loop uses the
     * menu refresh while boosting.
     */
    internal fun setFloatHide() {
        val pref = FloatServer@ this.getSharedPreferences("float", Context.MODE_PRIVATE)
        val edit = pref.edit() //获取编辑器
        edit.putLong("floatHide", System.currentTimeMillis())
        edit.apply()
    }

    /**
     * Reports the event, shows 启动中 and suspends on the engine's start. Every result resets
     * startingVpn and the button. Success marks the boost active, reports it off the main thread,
     * shows a toast and sets the boosting notification. Failures clear the current app and stop
     * the VPN. VPN_EXIT and the else branch only reset the state. Exceptions are printed, and
     * startingVpn keeps whatever value it had when the exception was thrown.
     */
    internal suspend fun startVpn(app: BaseApp) {
        try {
            AppStat.eventBooster(
                this@FloatServer,
                app.packageName!!,
                app.currentLocation!!,
                "page_float_window"
            )
            startingVpn = true
            boost.text = "启动中"
            boost.isClickable = false
            boost.setTextColor(resources.getColor(R.color.float_gray_text))
            boost.background = resources.getDrawable(R.drawable.bg_round2)
            val startVpnResult: BoosterEvent = BoosterEngine.startVpn(
                app
            )
            when (startVpnResult) {
                BoosterEvent.BOOSTER_START_OK -> {
                    isBoostingApp = true
                    G.isBoostAppSuccess = true
                    // Success reporting runs on the IO dispatcher, so the toast and button update
                    // here do not wait for it.
                    GlobalScope.launch(Dispatchers.IO) {
                        reportVpnSuccess()
                    }
                    Toast.makeText(this@FloatServer, "加速成功", Toast.LENGTH_SHORT).show()
                    var currentBoosterApp =
                        BoosterEngine.boosterAppRepository.getCurrentBoosterApp()
                    AppNotification.setBoostingAppNotification(
                        this@FloatServer,
                        currentBoosterApp!!
                    )
                    startingVpn = false
                    boost.text = "停止"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_red_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round_red)
                }
                // A VPN exit restores the 启动 button. The VPN restarts only when the user had
                // changed the boost location.
                BoosterEvent.VPN_EXIT -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                    if (isUserChangeBoostLocation) {
                        // A new main-thread scope rather than serviceScope, so the restart is not
                        // tied to the service's refresh loop or cancelled by onDestroy.
                        CoroutineScope(Dispatchers.Main).launch {
                            restartVpnIfRequested()
                        }
                    }
                }
                BoosterEvent.BOOSTER_START_FAIL_NET -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    GlobalScope.launch(Dispatchers.IO) {
                        eventAccelerateFail()
                    }
                    Toast.makeText(this@FloatServer, "加速失败", Toast.LENGTH_SHORT).show()
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.BOOSTER_START_FAIL_NOT_LOGIN -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.ERR_NO_BALANCE -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.BOOSTER_ERROR -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER -> {
                    isBoostingApp = false
                    G.isBoostAppSuccess = false
                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                    BoosterEngine.stopVpn()
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
                else -> {
                    startingVpn = false
                    boost.text = "启动"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_black_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round2)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Installed apps are opened by package name. For an H5 app it first starts this app's own
     * launch activity, then opens WebActivity with the app's url and title. FLAG_ACTIVITY_NEW_TASK
     * is needed because the context is a service.
     */
    internal fun goGame(app: BaseApp) {
        if (app is InstalledApp) {
            AppUtils.openApp(this, app.packageName!!)
        } else if (app is H5App) {
            //1.打开Activity
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                startActivity(launchIntent)
            }

            //2.打开指定H5
            val bundle = Bundle()
            bundle.putString("url", app.url)
            bundle.putString("title", app.name)
            startActivity(Intent(this@FloatServer, WebActivity::class.java).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    internal fun startApp() {
        //适配Android N
        // A service needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        val intent = Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    //悬浮球是否已经显示
    private fun isFloatBallOpen(): Boolean {
        val pref = getSharedPreferences("float", Context.MODE_PRIVATE)
        return pref.getBoolean("isBallOpen", false)
    }

    /**
     * Returns null until initView has created the binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return mFloatBinder
    }

    /**
     * The service handles rotation itself and re-fits any open web panel, zoom editor and menu.
     * Windows that are not attached are left alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setVerChanged()
        } else {
            //横屏
            setHorChanged()
        }
    }

    /**
     * 竖屏状态切换
     */
    private fun setVerChanged() {
        // Applies the saved portrait height or maxVerWebHeight, recomputes the drag limits for the
        // new display and pulls the panel back on screen. Example: x = 722 from a 2340-wide
        // landscape becomes 1080 − 896 = 184 in portrait, so x is clamped to 184.
        if (hasWebViewAdded) {
            //1.网页的位置和宽度高度改变，防止屏外
            val verFloatWindowHeight = AppConfig.getYunDingVerFloatWindowHeight(applicationContext)
            wmWebParams.width = maxWebWidth
            wmWebParams.height = if (verFloatWindowHeight > 0) verFloatWindowHeight else maxVerWebHeight
            maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
            maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height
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
            mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
        }

        // The editor gets the portrait limits and the panel rectangle already clamped above, so
        // the web block must run before this one.
        if (hasZoomViewAdded) {
            //2.拖拽View的位置改变，防止屏外
            zoomView.setMaxZoomHeight(maxVerWebHeight)
            zoomView.setMinZoomHeight(minWebHeight)
            zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
            zoomView.setZoomSize(wmWebParams.x,
                    wmWebParams.y,
                    wmWebParams.width,
                    wmWebParams.height,
                    mWindowManager.defaultDisplay.width,
                    mWindowManager.defaultDisplay.height)
            //2.1 完成按钮也需要Margin一下
            val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
            params.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80f)) / 2
            params.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72f)
            zoomEditComplete.layoutParams = params
        }

        // 菜单隐藏横屏进入
        if (hasMenuViewAdded) {
            // Only the portrait entry may show. menuFunction widens to 280 dp only when it does;
            // otherwise its width stays as it was.
            yunDingEnterHor.visibility = View.GONE
            yunDingEnterVer.visibility = if (AppConfig.isShowYunDingEnter(this)) View.VISIBLE else View.GONE
            //菜单的宽度
            if (yunDingEnterVer.visibility == View.VISIBLE) {
                val lp = menuFunction.layoutParams
                lp.width = DisplayUtil.dip2px(applicationContext, 280f)
                menuFunction.layoutParams = lp
            }
        }
    }

    /**
     * Landscape version of setVerChanged. It uses the saved landscape height or maxHorWebHeight
     * for the panel and the editor, and the 370 dp menu width.
     */
    private fun setHorChanged() {
        if (hasWebViewAdded) {
            val height = AppConfig.getYunDingHorFloatWindowHeight(applicationContext)
            wmWebParams.width = maxWebWidth
            wmWebParams.height = if (height > 0) height else maxHorWebHeight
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
            params.leftMargin =
                wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80f)) / 2
            params.topMargin =
                wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72f)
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
                lp.width = DisplayUtil.dip2px(applicationContext, 370f)
                menuFunction.layoutParams = lp
            }
        }

    }

    /**
     * Reads the current resource configuration. Any orientation other than portrait, including
     * undefined, takes the landscape branch in the callers.
     */
    private fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Lets a bound client show or hide the ball. Both calls are guarded by hasAdded.
     */
    inner class FloatBinder : Binder() {

        fun hide() {
            removeWindowView()
        }

        fun show() {
            addWindowView2Window()
        }
    }

    companion object {
        private val TAG = FloatServer::class.java.simpleName
    }
}

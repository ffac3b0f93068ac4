package com.baidu.gamebooster.floatmenu.server

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.floatmenu.utils.RomUtil
import com.baidu.ybb.R
import com.brivitor.sdk.libcommon.sys.DisplayUtil

/**
 * This covers deprecated APIs such as TYPE_PHONE, TYPE_TOAST, defaultDisplay and
 * Notification.Builder(Context).
 */
@Suppress("DEPRECATION")
class FloatServer : Service() {

    private lateinit var mWindowManager: WindowManager


    //触摸移动时的xy变量
    private lateinit var wmParams: WindowManager.LayoutParams
    //打开菜单的变量
    private lateinit var wmMenuParams: WindowManager.LayoutParams
    //打开选择定位的参数
    private lateinit var wmLocationParams: WindowManager.LayoutParams
    //游戏内webView布局参数
    private lateinit var wmWebParams: WindowManager.LayoutParams
    //游戏内webView全屏布局参数
    private lateinit var wmZoomWebParams: WindowManager.LayoutParams

    private var maxWebWidth = 0
    private var maxVerWebHeight = 0
    private var maxHorWebHeight = 0
    private var minWebHeight = 0

    private var maxWebMoveX = 0

    private var maxWebMoveY = 0

    lateinit var icon: View
    lateinit var iconDelay: TextView

    private var isFloatBallMoving = false


    private fun updateNoBoostingIcon() {
        val floatHideTime = getFloatHide()
        // After 10 s (10 * 1000 ms) since the getFloatHide() time, and only while the ball is not
        // being dragged, the icon dims to half alpha; otherwise it shows in full. toLong() throws
        // if the label holds anything but an integer.
        if (System.currentTimeMillis() - floatHideTime >= 10 * 1000 && !isFloatBallMoving) {
            icon.alpha = 0.5f
            showHalfIcon(iconDelay.text.toString().trim().toLong())
        } else {
            icon.alpha = 1f
            showAllIcon(iconDelay.text.toString().trim().toLong())
        }
    }

    private fun updateBoostingIcon() {
        if (G.isBoostAppSuccess()) {
            // The latency is written into the label first, so the toLong() calls below parse this
            // fresh value.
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

    private fun startNotification() {
//        创建前台通知
        val nfIntent = Intent(this, FloatServer::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            nfIntent, 0
        )
        val localBuilder = Notification.Builder(this)
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setTicker("")
        val localNotification = localBuilder.build()
        // startForeground needs a non-zero id; 26 identifies this notification.
        startForeground(26, localNotification)
    }

    private fun initWindowParams() {
        // "window" is the value of Context.WINDOW_SERVICE.
        mWindowManager = application.getSystemService("window") as WindowManager
        wmParams = WindowManager.LayoutParams()
        wmMenuParams = WindowManager.LayoutParams()
        wmLocationParams = WindowManager.LayoutParams()
        wmWebParams = WindowManager.LayoutParams()
        wmZoomWebParams = WindowManager.LayoutParams()
        // API 25 and up goes through req(). Below 25, MIUI always gets TYPE_PHONE, because req()
        // also picks TYPE_PHONE under API 26. Other ROMs below 25 get TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 25) {
            req()
        } else {
            if (RomUtil.isMiui()) {
                if (Build.VERSION.SDK_INT >= 23) {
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
        // The window is not focusable, so key input keeps going to the app underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // With START|TOP, x and y are offsets from the top-left corner while dragging.
        wmParams.gravity = Gravity.START or Gravity.TOP
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        wmMenuParams.format = PixelFormat.RGBA_8888
        wmMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmMenuParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmMenuParams.height = WindowManager.LayoutParams.MATCH_PARENT

        wmLocationParams.format = PixelFormat.RGBA_8888
        wmLocationParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmLocationParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmLocationParams.height = WindowManager.LayoutParams.MATCH_PARENT

        wmWebParams.format = PixelFormat.RGBA_8888
        wmWebParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmWebParams.gravity = Gravity.START or Gravity.TOP
        // Web sizes come from the shorter screen side, so they are the same in portrait and
        // landscape. For example, on 1080x2340 the width is 896, the vertical height 1144 and the
        // horizontal height 961.
        val smallest = mWindowManager.defaultDisplay.width
            .coerceAtMost(mWindowManager.defaultDisplay.height)
        maxWebWidth = (smallest * 0.83).toInt()
        maxVerWebHeight = (smallest * 1.06).toInt()
        maxHorWebHeight = (smallest * 0.89).toInt()
        minWebHeight = DisplayUtil.dp2px(application.resources, 160f).toInt()
        wmWebParams.width = maxWebWidth
        wmWebParams.height = maxVerWebHeight
        // These are drag limits that keep the web window on screen, using the display size at init
        // time. For example, 1080 - 896 = 184 and 2340 - 1144 = 1196.
        maxWebMoveX = mWindowManager.defaultDisplay.width - wmWebParams.width
        maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height

        wmZoomWebParams.format = PixelFormat.RGBA_8888
        wmZoomWebParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmZoomWebParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmZoomWebParams.height = WindowManager.LayoutParams.MATCH_PARENT
    }


    private fun req() {
        // From API 26 the older overlay types are rejected, so every overlay window must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= 26) {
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


    companion object {
        private val TAG = FloatServer::class.java.simpleName
    }
}

package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.gamebooster.SplashActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.gamebooster.ui.widget.ZoomView
import com.brivitor.sdk.libcommon.sys.DisplayUtil

class FloatServer : Service() {

    //----------------------------------------悬浮球的代码-----------------------------------

    //是否添加菜单View的标志
    private var hasMenuViewAdded = false
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var menuFunction: RelativeLayout
    //----------------------------------------悬浮窗口的代码-----------------------------------
    //是否添加网页View的标志
    private var hasWebViewAdded = false
    //网页窗口的View
    private lateinit var mWebWindowView: View
    //网页窗口的参数
    private lateinit var wmWebParams: WindowManager.LayoutParams
    //网页窗口的win窗口管理
    private lateinit var mWindowManager: WindowManager
    //网页窗口记录的宽度
    private var maxWebWidth = 0
    // 网页窗口的竖屏最大高度
    private var maxVerWebHeight = 0
    //网页窗口最大可以移动的范围
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0
    //网页窗口的最小高度
    private var minWebHeight = 0
    //----------------------------------------拖拽View的代码--------------------------------------
    //是否添加缩放View的标志
    private var hasZoomViewAdded = false
    //拖拽View
    private lateinit var zoomView: ZoomView
    //拖拽完成的按钮
    private lateinit var zoomEditComplete: TextView
    //----------------------------------------其他------------------------------------------
    private var mFloatBinder: FloatBinder? = null


    internal fun goGame(app: BaseApp) {
        if (app is InstalledApp) {
            // Throws if packageName is null.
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
            startActivity(Intent(this@FloatServer, WebActivity::class.java).putExtras(bundle))
        }
    }

    internal fun startApp() {
        //适配Android N
        val intent: Intent
        // FLAG_ACTIVITY_NEW_TASK is added only on API 23 and below.
        if (Build.VERSION.SDK_INT > 23) {
            intent = Intent(this, SplashActivity::class.java)
        } else {
            intent = Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    //悬浮球是否已经显示
    private fun isFloatBallOpen(): Boolean {
        val pref = getSharedPreferences("float", Context.MODE_PRIVATE)
        // Reads false when the flag has never been stored.
        return pref.getBoolean("isBallOpen", false)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding yields null until mFloatBinder is set.
        return mFloatBinder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every orientation other than portrait, including undefined, takes the landscape branch.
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
        if (hasWebViewAdded) {
            //1.网页的位置和宽度高度改变，防止屏外
            val verFloatWindowHeight = AppConfig.getYunDingVerFloatWindowHeight(applicationContext)
            wmWebParams.width = maxWebWidth
            // The configured portrait height is used only when it is positive. Otherwise
            // maxVerWebHeight applies.
            wmWebParams.height = if (verFloatWindowHeight > 0) verFloatWindowHeight else maxVerWebHeight
            // The drag range is the display size minus the window size. For example, a 1080 px
            // wide display and a 900 px window give maxWebMoveX 180, so an x of 300 is pulled back
            // to 180.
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

        if (hasZoomViewAdded) {
            //2.拖拽View的位置改变，防止屏外
            zoomView.setMaxZoomHeight(maxVerWebHeight)
            zoomView.setMinZoomHeight(minWebHeight)
            zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
            // This reuses wmWebParams and the move limits from step 1, so the zoom frame matches
            // the web window's clamped position.
            zoomView.setZoomSize(wmWebParams.x,
                    wmWebParams.y,
                    wmWebParams.width,
                    wmWebParams.height,
                    mWindowManager.defaultDisplay.width,
                    mWindowManager.defaultDisplay.height)
            //2.1 完成按钮也需要Margin一下
            val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
            // This centers the 80dp-wide button over the window and sets its top 72dp above the
            // window's bottom edge. At 3x density, x 100 and width 900 give leftMargin 100 + (900
            // - 240) / 2 = 430.
            params.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80)) / 2
            params.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72)
            zoomEditComplete.layoutParams = params
        }

        // 菜单隐藏横屏进入
        if (hasMenuViewAdded) {
            yunDingEnterHor.visibility = View.GONE
            yunDingEnterVer.visibility = if (AppConfig.isShowYunDingEnter(this)) View.VISIBLE else View.GONE
            //菜单的宽度
            if (yunDingEnterVer.visibility == View.VISIBLE) {
                val lp = menuFunction.layoutParams
                // The menu is widened to 280dp only while the vertical entry is shown. Otherwise
                // its width is left unchanged.
                lp.width = DisplayUtil.dip2px(applicationContext, 280)
                menuFunction.layoutParams = lp
            }
        }
    }
}

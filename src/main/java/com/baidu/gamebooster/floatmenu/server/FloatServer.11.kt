package com.baidu.gamebooster.floatmenu.server

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.ui.widget.ZoomView
import com.brivitor.sdk.libcommon.sys.DisplayUtil

class FloatServer : Service() {

    private var lastx = 0
    private var lasty = 0
    private var downWmX = 0
    private var downWmY = 0
    private var movex = 0
    private var movey = 0
    private var isMove = false
    private var isFloatBallMoving = false
    private var lastWebX = 0
    private var lastWebY = 0
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0

    private lateinit var icon: View          //悬浮球图标
    private lateinit var boost: TextView
    private lateinit var backToApp: FrameLayout
    private lateinit var hideFloatBall: FrameLayout
    private lateinit var menuBox: View
    private lateinit var menuMask: View
    private lateinit var startGame: FrameLayout
    private lateinit var locationLayout: ConstraintLayout
    private lateinit var mLocationContainer: FrameLayout
    private lateinit var gridLocation: GridView
    private lateinit var yunDingEnterVer: FrameLayout
    private lateinit var yunDingEnterHor: FrameLayout
    private lateinit var web: View
    private lateinit var webClose: ImageView
    private lateinit var webEdit: ImageView
    private lateinit var webSwitch: Switch
    private lateinit var zoomView: ZoomView
    private lateinit var zoomEditComplete: TextView

    fun getLastBoostPackageName(): String? {
        // Mode 0 is private to this app. Both helpers use the same "float" file.
        val preferences = getSharedPreferences("float", 0)
        return preferences.getString("lastBoostGamePackageName", "")
    }

    private fun isFloatViewShow(): Boolean {
        val preferences = getSharedPreferences("float", 0)
        // The ball counts as shown until "open" has been written.
        return preferences.getBoolean("open", true)
    }

    private fun initClick() {
        icon.setOnClickListener {
            // The return-to-game text is only built above Android 9; older versions show tips2.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                val packageManager = packageManager
                val applicationInfo: ApplicationInfo?
                try {
                    val lastPackageName = getLastBoostPackageName()
                    // An empty package name or a failed lookup returns early, so the menu is not
                    // opened at all.
                    if (TextUtils.isEmpty(lastPackageName)) return@setOnClickListener
                    applicationInfo = packageManager.getApplicationInfo(lastPackageName, 0)
                } catch (e: Exception) {
                    return@setOnClickListener
                }

                val loadLabel = applicationInfo.loadLabel(packageManager)
                if (!TextUtils.isEmpty(loadLabel)) {
                    boost.text = "返回${getLastBoostPackageName()}"
                } else {
                    boost.text = tips1
                }
            } else {
                boost.text = tips2
            }
            cancelAutoHide()
            val isClickFloatShowYunDing = AppConfig.isClickFloatShowYunDing(applicationContext)
            Log.d("FloatServer", "isClickFloatShowYunDing $isClickFloatShowYunDing")
            // The helper panel replaces the menu only when both the click option and the helper
            // itself are enabled.
            if (isClickFloatShowYunDing && AppConfig.openFloatYunDingHelper(applicationContext)) {
                refreshYunDingSettingViewVisible()
                menuBox.visibility = View.GONE
                yunDingSettingBox.visibility = View.VISIBLE
            } else {
                menuBox.visibility = View.VISIBLE
            }
            menuMask.visibility = View.VISIBLE
        }
        backToApp.setOnClickListener { backToApp() }
        hideFloatBall.setOnClickListener { moveFloatBallAway(true) }
        menuMask.setOnClickListener {
            removeMenuView()
        }
        // An empty listener makes the box consume its own taps.
        menuBox.setOnClickListener { }
        boost.setOnClickListener(View.OnClickListener {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                removeMenuView()
                val packageManager = packageManager
                try {
                    // A null or unknown package throws, and the catch turns that into the tips11
                    // toast.
                    val applicationInfo = packageManager.getApplicationInfo(getLastBoostPackageName(), 0)
                    val loadLabel = applicationInfo.loadLabel(packageManager)
                    if (!TextUtils.isEmpty(loadLabel)) {
                        startGame2(getLastBoostPackageName())
                    } else {
                        Toast.makeText(applicationContext, tips11, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, tips11, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(applicationContext, tips2, Toast.LENGTH_SHORT).show()
            }
        })
        startGame.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@FloatServer, StartSpeedGameActivity::class.java)
            // A Service has no activity task, so the activity must be started in a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            removeMenuView()
        })

        icon.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val wm = mWindowManager
                val screenWidth = wm.defaultDisplay.width
                val screenHeight = mWindowManager.defaultDisplay.height
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isFloatBallMoving = true
                        icon.alpha = 1f
                        // iconDelay must hold a whole number; any other text makes toLong() throw.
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
                            // Both axes must move at least 5 px from the down point, because
                            // lastx/lasty are not updated during the move. A drag of dx=40, dy=3
                            // still counts as a tap.
                            isMove = dx >= 5 && dy >= 5
                            // 重新设置按钮坐标
                            wmParams.x = currentx - mContainer.measuredWidth / 2
                            wmParams.y = currenty - mContainer.measuredHeight
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        icon.alpha = 1f
                        showAllIcon(iconDelay.text.toString().trim().toLong())
                        setFloatHide()
                        isFloatBallMoving = false
                        val currentx = event.rawX.toInt()
                        val currenty = event.rawY.toInt()
                        var replace = false
                        // The three checks cover every y except exactly measuredHeight or
                        // screenHeight - measuredHeight. At those two values replace stays false
                        // and the previous movex/movey are reused.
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
                        // Only the horizontal centre decides the side. With screenWidth 1080 and
                        // width 120, a drop at x=500 gives 440 < 540, so the ball snaps to x=0. If
                        // the centre is exactly 540, neither branch runs and movex/movey keep
                        // their values from the previous drag.
                        if (replace) {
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
                        // After a real drag, the ball keeps its snapped position and the UP is
                        // consumed. Otherwise the ball goes back to where it was at ACTION_DOWN,
                        // and returning false lets the view see the tap as a click.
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
                // ACTION_DOWN must return false so the icon's own click handling still receives
                // the gesture and the click listener can fire.
                return false
            }
        })

        locationLayout.setOnClickListener {
            showLocation(false);
            window_view_floatBall.visibility = View.VISIBLE;
        }
        mLocationContainer.setOnClickListener {
            removeLocationView()
        }
        gridLocation.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                moveToLocation(position);
                showLocation(false);
                window_view_floatBall.visibility = View.VISIBLE;
            }
        });

        yunDingEnterVer.setOnClickListener {
            enterYunDing("个人设置", "10", "phone");
        }
        yunDingEnterHor.setOnClickListener {
            enterYunDing("个人设置", "10", "pc");
        }
        webClose.setOnClickListener {
            removeWebView()
        }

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
                            // The window moves by the change since the last event, then is clamped
                            // to [0, maxWebMoveX] x [0, maxWebMoveY]. With maxWebMoveY 1200 and y
                            // 1190, a +30 move stops at 1200.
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
                            // The reference point advances only after a real change, so each move
                            // applies only the new delta.
                            lastWebX = currentx
                            lastWebY = currenty
                        }
                    }
                }
                // Every event is consumed so the floating window follows the whole drag.
                return true
            }
        })

        webSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, checked: Boolean) {
                Toast.makeText(this@FloatServer, "已${if(checked) "开启" else "关闭"}悬浮球快捷打开云顶助手功能",Toast.LENGTH_SHORT).show()
                // This stored choice is what the icon click reads back on the next tap.
                AppConfig.setClickFloatShowYunDing(applicationContext, checked)
            }
        })

        zoomView.setOnZoomListener(object : ZoomView.OnZoomListener {
            override fun zooming(moveYDistance: Int) {
                val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                params.topMargin = params.topMargin + moveYDistance
                zoomEditComplete.layoutParams = params
            }

            override fun zoomEnd(frameHeight: Int) {
                wmWebParams.height = frameHeight
                // After a resize the vertical limit is recomputed so the bottom edge stays on
                // screen. A 2000 px display and a new 800 px height give 1200.
                maxWebMoveY = mWindowManager.defaultDisplay.height - wmWebParams.height
                zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
                mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
            }

        })

        zoomView.setOnMoveListener(object : ZoomView.OnMoveListener {
            override fun moving(moveX: Int, moveY: Int, moveXDistance: Int, moveYDistance: Int) {
                wmWebParams.x = moveX
                wmWebParams.y = moveY
                mWindowManager.updateViewLayout(mWebWindowView, wmWebParams)
                val params = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                // The finish button is centred under the window, 80 dp wide and 72 dp above its
                // bottom. At 3x density, 80 dp is 240 px, so a 600 px wide window puts it at x +
                // 180.
                params.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext,80)) / 2
                params.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext,72)
                zoomEditComplete.layoutParams = params
            }

        })

        webEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                addZoomView()
                Toast.makeText(this@FloatServer, "按住悬浮窗底部按钮可调整大小", Toast.LENGTH_SHORT).show()
            }
        })

        zoomEditComplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Portrait and landscape keep separate saved heights.
                if (isPortrait()) {
                    AppConfig.setYunDingVerFloatWindowHeight(applicationContext,wmWebParams.height)
                } else {
                    AppConfig.setYunDingHorFloatWindowHeight(applicationContext,wmWebParams.height)
                }
                removeZoomView()
            }
        })

    }

}

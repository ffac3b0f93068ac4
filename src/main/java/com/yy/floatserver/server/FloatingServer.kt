/*
 * Runs a foreground service that shows a draggable floating icon in one overlay window and, when
 * asked, a full-screen translation overlay in a second window. Clients bind and receive a
 * FloatBinder whose methods pass straight to private methods: show and hide attach and detach the
 * icon window, the animation calls act on the icon view, and setTranslateResult builds a
 * TranslateView. onCreate must run first, since it sets both window parameter sets, inflates both
 * root views, wires the touch and click listeners and creates the binder that onBind returns. The
 * flags hasAdded and hasTranslateViewAdded record whether each root view is attached to the
 * WindowManager, so every add is paired with at most one remove.
 */
package com.yy.floatserver.server

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.baidu.gamebooster.boostertranslate.R
import com.baidu.gamebooster.boostertranslate.TranslateResult
import com.custom.TranslateView
import com.yy.floatserver.utils.JumpUtils
import com.yy.floatserver.utils.RomUtil

/**
 * 浮窗悬浮球服务
 */
class FloatingServer :Service(){

    /**
     * These four coordinates are read only by needIntercept.
     */
    private var mStartX: Int = 0
    private var mEndX: Int = 0
    private var mStartY: Int = 0
    private var mEndY: Int = 0
    /**
     * wmParams belongs to the icon window and wmTranslateParams to the translation window; both
     * are built in initWindowParams, so neither may be read before onCreate.
     */
    private lateinit var wmParams: WindowManager.LayoutParams
    private lateinit var wmTranslateParams: WindowManager.LayoutParams
    private lateinit var mWindowManager: WindowManager
    private lateinit var mContainer: FrameLayout
    private lateinit var mTranslateContainer: FrameLayout
    private lateinit var mWindowView: View
    private lateinit var mTranslateWindowView: View
    /**
     * Shared by the icon view and each TranslateView so that each child fills its container.
     */
    private val mParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    /**
     * Set after a successful addView and cleared on removal, so a second show does not add the
     * same root view again and a hide does not remove a view that is not attached.
     */
    private var hasAdded: Boolean = false
    private var hasTranslateViewAdded: Boolean = false
    /**
     * 图标  显示图标的view
     */
    private var icon: View? = null

    /**
     * Kept so the previous view can be released before it is replaced and when the overlay is
     * removed.
     */
    private var currentTranslateView : TranslateView? = null
    /**
     * clazz and onClick are used by jump when the icon is tapped rather than dragged.
     */
    var clazz: Class<*>? = null
    var onClick: View.OnClickListener? = null

    inner class FloatBinder : Binder() {
        fun hide() {
            removeWindowView()
        }

        /**
         * Does nothing while the icon is already shown; call hide first to show a different view.
         */
        fun show(view: View) {
            addWindowView2Window(view)
        }

        fun setClazz(clazz: Class<*>?) {
            this@FloatingServer.clazz = clazz
        }

        fun setOnClickListener(onClick: View.OnClickListener?) {
            this@FloatingServer.onClick = onClick
        }

        /**
         * These four animation calls dereference icon with !!, so each throws unless show has been
         * called at least once.
         */
        fun startAnim() {
            startIconAnim()
        }

        fun stopAnim() {
            stopIconAnim()
        }

        fun scaleAnim() {
            scaleIconAnim()
        }

        fun errorAnim() {
            errorIconAnim()
        }

        /**
         * Ignored when the result carries a nonzero error or while a translation overlay is
         * already showing.
         */
        fun setTranslateResult(translateResult: TranslateResult, bitmap: Bitmap) {
            addTranslateView(translateResult, bitmap)
        }
    }

    /**
     * Null until initView runs in onCreate, so onBind returns the binder only once the service is
     * created.
     */
    var mFloatBinder: FloatBinder? = null
    override fun onCreate() {
        super.onCreate()
        Log.d("#####", "FloatingServer.onCreate")
        // initClick needs the lateinit views from initView, so the order of these calls matters.
        initWindowParams()
        initView()
        initClick()
        startNotification()
    }

    private fun startNotification() {

        val notificationIntent = Intent(this, FloatingServer::class.java)
        // Tapping the notification sends the intent back to this same service.
        val pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0)

        // From API 26 a foreground notification needs an existing channel.
        val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("com.brivitor.booster", "com.brivitor.booster", NotificationManager.IMPORTANCE_HIGH)
            )
            Notification.Builder(this, "com.brivitor.booster")
        } else Notification.Builder(this))
            .setContentTitle("DataRecorder")
            .setContentText("Your screen is being recorded and saved to your phone.")
            .setSmallIcon(R.drawable.icon_translate)
            .setContentIntent(pendingIntent)
            .setTicker("Tickertext")
            .build()

        // Ties the service to the notification as a foreground service; startForeground requires a
        // nonzero id.
        startForeground(0x17, notification)
    }

    private fun initWindowParams() {
        mWindowManager = application.getSystemService(Service.WINDOW_SERVICE) as WindowManager
        wmParams = WindowManager.LayoutParams()
        wmTranslateParams = WindowManager.LayoutParams()
        // Window type by platform: API 25 and up use req; on MIUI below 25, API 23 and 24 use req
        // and older use TYPE_PHONE; on other ROMs below 25 it is TYPE_TOAST. For example, API 24
        // on MIUI goes to req and gets TYPE_PHONE, while API 24 elsewhere gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            req()
        } else if (RomUtil.isMiui()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                req()
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
                wmTranslateParams.type = WindowManager.LayoutParams.TYPE_PHONE
            }
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST
            wmTranslateParams.type = WindowManager.LayoutParams.TYPE_TOAST
        }
        wmParams.format = PixelFormat.RGBA_8888
        // FLAG_NOT_FOCUSABLE keeps key input with the window behind, while touches inside the
        // overlay still reach its views.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmParams.gravity = Gravity.START or Gravity.TOP
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        wmTranslateParams.format = PixelFormat.RGBA_8888
        wmTranslateParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        wmTranslateParams.gravity = Gravity.START or Gravity.TOP
        // The translation window covers the whole screen, so a tap anywhere on it hits its click
        // listener.
        wmTranslateParams.width = WindowManager.LayoutParams.MATCH_PARENT
        wmTranslateParams.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays; below that TYPE_PHONE is
     * used.
     */
    private fun req() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            wmTranslateParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
            wmTranslateParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return mFloatBinder
    }

    private fun initView() {
        // The same layout is inflated twice, so each window has its own root view and its own
        // llContainer.
        mWindowView  = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mContainer = mWindowView.findViewById(R.id.llContainer)

        mTranslateWindowView  = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mTranslateContainer = mTranslateWindowView.findViewById(R.id.llContainer)
        mFloatBinder = FloatBinder()
    }

    private var isMove: Boolean = false
    private var lastx: Int = 0
    private var lasty: Int = 0
    private var movex: Int = 0
    private var movey: Int = 0
    private var downWmX: Int = 0
    private var downWmY: Int = 0
    private fun addWindowView2Window(view: View) {
        if (!hasAdded) {
            try {
                icon = view
                // A view can have only one parent, so it is taken out of a FrameLayout it may
                // still sit in, such as mContainer after an earlier hide.
                removeParentView(view)
                view.layoutParams = mParams
                mContainer.addView(view)
                mWindowManager.addView(mWindowView, wmParams)
                // With START or TOP gravity, x and y count from the top-left corner; for example,
                // a 1080x2340 display gives x 1080 and y 1170, toward the right edge at
                // mid-height.
                val x = mWindowManager.defaultDisplay.width
                val y = mWindowManager.defaultDisplay.height
                wmParams.x = x
                wmParams.y = y / 2
                hasAdded = true
                mWindowManager.updateViewLayout(mWindowView, wmParams)
            } catch (e: Exception) {
                // On failure the window is removed if it got attached and the flag is reset, but
                // icon and the container child stay set.
                e.printStackTrace()
                try {
                    mWindowManager.removeView(mWindowView)
                } catch (e1: Exception) {
                }
                hasAdded = false
            }
        }
    }


    private fun addTranslateView(translateResult: TranslateResult,bitmap : Bitmap) {
        if(translateResult.error != 0){
            return
        }
        // A new result arriving while an overlay is showing is dropped; the overlay must first be
        // dismissed by a tap.
        if (!hasTranslateViewAdded) {
            try {
                // Frees the view from the previous result before building a new one from the
                // result and bitmap.
                currentTranslateView?.release()
                val transView = TranslateView(applicationContext, translateResult, bitmap)
                currentTranslateView  = transView
                transView.layoutParams = mParams
                mTranslateContainer.addView(transView)
                mWindowManager.addView(mTranslateWindowView, wmTranslateParams)
                val x = mWindowManager.defaultDisplay.width
                val y = mWindowManager.defaultDisplay.height
                wmTranslateParams.x = x
                wmTranslateParams.y = y / 2
                hasTranslateViewAdded = true
                mWindowManager.updateViewLayout(mTranslateWindowView, wmTranslateParams)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    mWindowManager.removeView(mTranslateWindowView)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
                hasTranslateViewAdded = false
            }
        }
    }


    private fun removeParentView(view: View) {
        val viewGroup = view.parent
        if (viewGroup != null && viewGroup is FrameLayout) {
            viewGroup.removeView(view)
        }
    }

    /**
     * Leaves the icon view inside mContainer; the next show detaches it via removeParentView
     * before adding it again.
     */
    private fun removeWindowView() {
        if (hasAdded) {
            mWindowManager.removeView(mWindowView)
            hasAdded = false
        }
    }


    private fun removeTranslateView() {
        if (hasTranslateViewAdded) {
            // Releases the view but leaves it in mTranslateContainer; only the click listener also
            // empties the container.
            currentTranslateView?.release()
            mWindowManager.removeView(mTranslateWindowView)
            hasTranslateViewAdded = false
        }
    }

    /**
     * 移动
     */
    private fun initClick() {
        // A tap anywhere on the translation overlay closes it and clears the container, so the
        // next result starts with an empty container.
        mTranslateWindowView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                removeTranslateView()
                mTranslateContainer.removeAllViews()
            }
        })

        mContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val screenWidth = mWindowManager.defaultDisplay.width
                val screenHeight = mWindowManager.defaultDisplay.height
                when (event.action) {
                    // Stores the raw pointer position and the window position, so a tap can put
                    // the window back where it was.
                    MotionEvent.ACTION_DOWN -> {
                        lastx = event.rawX.toInt()
                        lasty = event.rawY.toInt()
                        downWmX = wmParams.x
                        downWmY = wmParams.y
                        isMove = false
                    }
                    // lastx and lasty are not updated during a move, so movedx and movedy are
                    // measured from the down point; only the last move decides isMove, so a 40 px
                    // drag that ends within 4 px of the start counts as a tap.
                    MotionEvent.ACTION_MOVE -> if (lastx != event.rawX.toInt() || lasty != event.rawY.toInt()) {
                        val nowx = event.rawX.toInt()
                        val nowy = event.rawY.toInt()
                        val movedx = nowx - lastx
                        val movedy = nowy - lasty
                        //按下到松开之间是移动的距离
                        if (Math.abs(movedx) < 5 && Math.abs(movedy) < 5) {
                            isMove = false
                        } else {
                            isMove = true
                        }
                        //移动
                        wmParams.x = nowx - mContainer.measuredWidth / 2
                        wmParams.y = nowy - mContainer.measuredHeight

                        mWindowManager.updateViewLayout(mWindowView, wmParams)
                    }
                    MotionEvent.ACTION_UP -> {
                        //up ，抬起的坐标
                        val upx = event.rawX.toInt()
                        val upy = event.rawY.toInt()
                        // Snapping on release: within one container height of the top y becomes 0,
                        // within one height of the bottom y becomes screenHeight minus that
                        // height, and in the middle band the window sticks to the left or right
                        // edge. With a 1080x2340 screen and a 150x150 container, a release at
                        // (300, 1000) gives 225, which is below 540, so x is 0 and y is 925.
                        if (upy < mContainer.measuredHeight) {
                            //如果是靠近顶部
                            movey = 0
                            movex = upx - mContainer.measuredWidth / 2
                        }
                        if (upy > screenHeight - mContainer.measuredHeight) {
                            //如果是靠近底部
                            movey = screenHeight - mContainer.measuredHeight
                            movex = upx - mContainer.measuredWidth / 2
                        }
                        // If the adjusted x equals exactly half the width, or upy equals a band
                        // limit, no branch applies and movex and movey keep their values from the
                        // previous gesture.
                        if (upx - mContainer.measuredWidth / 2 < screenWidth / 2
                            && upy > mContainer.measuredHeight
                            && upy < screenHeight - mContainer.measuredHeight) {
                            //左侧
                            movex = 0
                            movey = upy - mContainer.measuredHeight / 2// 相对于悬浮窗中点
                        } else if (upx - mContainer.measuredWidth / 2 > screenWidth / 2
                            && upy > mContainer.measuredHeight
                            && upy < screenHeight - mContainer.measuredHeight) {
                            //右侧
                            movex = screenWidth - mContainer.measuredWidth
                            movey = upy - mContainer.measuredHeight / 2// 相对于悬浮窗中点
                        }
                        wmParams.x = movex
                        wmParams.y = movey
                        //is move?
                        if (isMove != false) {
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                            return true
                        } else {
                            wmParams.x = downWmX
                            wmParams.y = downWmY
                            mWindowManager.updateViewLayout(mWindowView, wmParams)
                            // action
                            jump()
                        }
                    }
                }
                return false
            }
        })
    }

    private fun startIconAnim() {
        Log.d("#####", "startIconAnim")
        // Throws if show has never set icon.
        startAnim(icon!!)
    }

    /**
     * The repeat listener restarts the rotation with a fresh instance from animRotate each time a
     * cycle repeats.
     */
    private fun startAnim(childView: View) {
        val rotateAnimation = animRotate
        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {
                childView.startAnimation(animRotate)
            }

            override fun onAnimationEnd(animation: Animation) {}
        })
        childView.startAnimation(animRotate)
    }

    private fun stopAnim(childView: View) {
        // Cancels the running rotation, and the fillAfter pose goes with it.
        childView.clearAnimation()
    }

    private fun stopIconAnim() {
        Log.d("#####", "stopIconAnim")
        stopAnim(icon!!)
    }

    private fun scaleIconAnim() {
        startScaleAnim(icon!!)
    }

    private fun startScaleAnim(childView: View) {
        Log.d("#####", "startScaleAnim")
        childView.startAnimation(animScale)
    }

    private fun errorIconAnim() {
        startErrorAnim(icon!!)
    }

    private fun startErrorAnim(childView: View) {
        try {
            // mutate gives this drawable its own state, so the red tint does not spread to other
            // users of the same icon resource.
            var mCurrentIcon = resources.getDrawable(R.drawable.icon_translate).mutate()
            mCurrentIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
            // Nothing is changed if the icon has no image_translate ImageView.
            icon?.let {
                val imageButton = it.findViewById<View>(R.id.image_translate) as ImageView?
                imageButton?.let {
                    imageButton.setImageDrawable(mCurrentIcon)
                }
            }

            // Runs once, 500 ms later, on the main thread, and puts back the untinted icon.
            childView.postDelayed({
                // Loads a new untinted drawable, undoing the red tint.
                var mCurrentIcon = resources.getDrawable(R.drawable.icon_translate)
                icon?.let {
                    val imageButton = it.findViewById<View>(R.id.image_translate) as ImageView?
                    imageButton?.let {
                        imageButton.setImageDrawable(mCurrentIcon)
                    }
                }
            }, 500)

        }catch (error : Exception){

        }
    }

    /**
     * Each read builds a new instance: one full turn per second around the view center, at linear
     * speed, repeating Integer.MAX_VALUE times.
     */
    private val animRotate: RotateAnimation
        get() {
            val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = (1 * 1000).toLong()
            rotateAnimation.fillAfter = true
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatCount = Integer.MAX_VALUE
            return rotateAnimation
        }

    /**
     * Each read builds a new instance that grows from nothing to full size about the center in 300
     * ms; the overshoot tension of 2 briefly pushes past full size, and fillAfter keeps the final
     * size.
     */
    private val animScale: ScaleAnimation
        get() {
            val scaleAnimation = ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 300
            scaleAnimation.fillAfter = true
            scaleAnimation.interpolator = OvershootInterpolator(2f)//弹性物体晃动
            return scaleAnimation
        }

    /**
     * Calls JumpUtils with clazz, which may be null, and then the listener with the icon window's
     * root view as its argument.
     */
    private fun jump() {
        JumpUtils.jump(this, clazz)
        onClick?.let {
            it.onClick(mWindowView)
        }
    }

    private fun needIntercept(): Boolean {
        // True when the distance on either axis is greater than the system touch slop.
        return Math.abs(mStartX - mEndX) > ViewConfiguration.getTouchSlop() ||
                Math.abs(mStartY - mEndY) > ViewConfiguration.getTouchSlop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes both windows; any exception is printed, so destruction goes on.
        try {
            removeWindowView()
            removeTranslateView()
            Log.d("#####", "FloatingServer onDestroy")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Draws a dim overlay with a rounded, see-through frame cut into it, bracket marks on the frame's
 * corners, and a handle icon on the middle of its bottom edge; dragging the icon changes the
 * frame's height, and dragging inside the frame moves it. Callers place the frame with setZoomSize
 * and set the limits with the min/max setters. Listeners get the applied step on each move event
 * and the final height when a resize ends. The touch handler and onDraw share the frame fields
 * (mX, mY, mFrameWidth, mFrameHeight), and the icon hit test uses the bounds set by the most
 * recent onDraw.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.baidu.ybb.R

class ZoomView : View {
    private lateinit var framePaint: Paint
    private lateinit var anglePaint: Paint
    private lateinit var bgPaint: Paint
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private var mX: Int = 0
    private var mY: Int = 0
    private var mFrameWidth: Int = 0
    private var mFrameHeight: Int = 0
    private var mZoomWidth: Int = 0 //可缩放的：宽
    private var mZoomHeight: Int = 0 //可缩放的：长

    private var mZoomable: Boolean = false//是否可以缩放
    private var mMovable: Boolean = false//是否可以移动

    private var mLastX: Int = 0
    private var mLastY: Int = 0

    private var mBorder:Int = 0//border size
    private var mIcon: Drawable? = null
    private var mIconW: Int = 0

    private var mIconH: Int = 0

    private var mMinZoomHeight: Int = 0

    private var mMaxZoomHeight: Int = 0

    private var mBorderSize:Int = 0
    private var mRadius:Int = 0
    private var mMaxMoveX:Int = 0
    private var mMaxMoveY:Int = 0

    private var mOnZoomListener: OnZoomListener? = null
    private var mOnMoveListener: OnMoveListener? = null

    private fun initZoomView() {

        // With a software layer the view draws into its own bitmap, so the SRC_OUT blend in onDraw
        // only sees the frame drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //禁用硬件加速

        framePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        bgPaint = Paint()
        bgPaint.color = 0x96000000.toInt()
        // SRC_OUT paints the source only where the destination is transparent, so the dim layer
        // covers everything except the frame.
        bgPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

        // Converts dp to pixels, rounding to nearest: at density 2.0, 3 * 2 + 0.5 = 6.5, which
        // truncates to 6.
        mBorder = (3 * context.resources.displayMetrics.density + 0.5f).toInt()
        mBorderSize = (8 * context.resources.displayMetrics.density + 0.5f).toInt()

        anglePaint = Paint()
        anglePaint.color = 0xffc9cace.toInt()
        anglePaint.strokeWidth = mBorder.toFloat()
        anglePaint.strokeCap = Paint.Cap.SQUARE
        anglePaint.style = Paint.Style.STROKE
        anglePaint.isAntiAlias = true
        mRadius = (8 * context.resources.displayMetrics.density + 0.5f).toInt()
        mIcon = resources.getDrawable(R.drawable.icon_float_size_move)
        mIconW = (36 * context.resources.displayMetrics.density + 0.5f).toInt()
        mIconH = (44 * context.resources.displayMetrics.density + 0.5f).toInt()
        // Default lower limit for resizing; setMinZoomHeight replaces it. The upper limit
        // mMaxZoomHeight starts at 0 and has to be set with setMaxZoomHeight before resizing.
        mMinZoomHeight = (160 * context.resources.displayMetrics.density + 0.5f).toInt()
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates, so the deltas between events do not depend on
                        // where this view sits.
                        mLastX = event.rawX.toInt()
                        mLastY = event.rawY.toInt()
                        mIcon?.bounds?.let {
                            // Uses view-local coordinates against the icon bounds from the last
                            // draw.
                            mZoomable = event.x >= it.left && event.x <= it.right && event.y >= it.top && event.y <= it.bottom
                        }
                        // The icon straddles the frame's bottom edge, so a touch on it resizes and
                        // never also moves; moving needs a touch strictly inside the frame.
                        mMovable = (!mZoomable && event.x > mX && event.x < mX + mFrameWidth && event.y > mY && event.y < mY + mFrameHeight) || false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val downX = event.rawX.toInt()
                        val downY = event.rawY.toInt()

                        // These are vars because the clamps below replace them with the step
                        // actually applied. mZoomable and mMovable never both hold, so only one
                        // branch uses them.
                        var movedX = downX - mLastX
                        var movedY = downY - mLastY

                        if (mZoomable) {
                            // Example with mY = 100, height 400, mZoomHeight 600, max 450: a drag
                            // of +150 gives 550; 100 + 550 > 600, so height becomes 500 and movedY
                            // 100; then 500 > 450, so height becomes 450 and movedY 50.
                            var height = mFrameHeight + movedY
                            if(mY + height > mZoomHeight){
                                height = mZoomHeight - mY
                                movedY = height - mFrameHeight
                            }
                            //限制高度
                            if (height < mMinZoomHeight) {
                                movedY = mMinZoomHeight - mFrameHeight
                                height = mMinZoomHeight
                            }else if(height > mMaxZoomHeight){
                                movedY = mMaxZoomHeight - mFrameHeight
                                height = mMaxZoomHeight
                            }
                            mFrameHeight = height
                            invalidate()
                            // Reports the step applied by this event, not the total since the drag
                            // began.
                            mOnZoomListener?.zooming(movedY)
                        }

                        if (mMovable) {
                            // A zero step is skipped, so listeners hear only about real moves.
                            if(movedX != 0 || movedY != 0){
                                // x is kept in [0, mMaxMoveX]. For example, mX = 10 and movedX =
                                // -30 give x = -20, which becomes 0 with movedX = -10.
                                var x = mX + movedX
                                if(x < 0){
                                    x = 0
                                    movedX = 0 - mX
                                }else if (x > mMaxMoveX){
                                    x = mMaxMoveX
                                    movedX = mMaxMoveX - mX
                                }
                                mX = x
                                var y = mY + movedY
                                if(y < 0){
                                    y = 0
                                    movedY = 0 - mY
                                }else if (y > mMaxMoveY){
                                    y = mMaxMoveY
                                    movedY = mMaxMoveY - mY
                                }
                                mY = y
                                invalidate()
                                // Passes the new position and the step actually applied after
                                // clamping.
                                mOnMoveListener?.moving(mX, mY, movedX, movedY)
                            }

                        }

                        // The last point is updated on every move even when a clamp stopped the
                        // frame, so a drag beyond a limit is dropped rather than saved up.
                        mLastX = downX
                        mLastY = downY
                    }
                    MotionEvent.ACTION_UP -> {
                        // zoomEnd fires once per resize gesture with the final height.
                        if (mZoomable){
                            mZoomable = false
                            mOnZoomListener?.zoomEnd(mFrameHeight)
                        }
                        if(mMovable){
                            mMovable = false
                        }
                    }
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true
            }
        })
    }

    constructor(context: Context) : super(context) {
        initZoomView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initZoomView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        initZoomView()
    }

    /**
     * postInvalidate lets this be called off the UI thread. The new geometry is drawn on the next
     * frame.
     */
    fun setZoomSize(x: Int, y: Int, frameWidth: Int, frameHeight: Int, zoomWidth: Int, zoomHeight: Int) {
        this.mX = x
        this.mY = y
        this.mFrameWidth = frameWidth
        this.mFrameHeight = frameHeight
        this.mZoomWidth = zoomWidth
        this.mZoomHeight = zoomHeight
        postInvalidate()
    }

    fun setMaxZoomHeight(maxHeight: Int){
        this.mMaxZoomHeight = maxHeight
    }

    fun setMinZoomHeight(minHeight: Int){
        this.mMinZoomHeight = minHeight
    }

    /**
     * Upper bounds for mX and mY; the lower bound is always 0.
     */
    fun setMaxMove(maxMoveX: Int, maxMoveY: Int){
        this.mMaxMoveX = maxMoveX
        this.mMaxMoveY = maxMoveY
    }

    fun setOnZoomListener(onZoomListener: OnZoomListener) {
        mOnZoomListener = onZoomListener
    }

    fun setOnMoveListener(onMoveListener: OnMoveListener) {
        mOnMoveListener = onMoveListener
    }

    /**
     * The measured size sets how far the dim layer spreads.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth
        mHeight = measuredHeight
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn first so the dim layer blended next has something to cut around. Reversing the
        // order would leave an opaque frame painted over the dim layer.
        canvas.drawRoundRect(mX.toFloat(), mY.toFloat(), (mX + mFrameWidth).toFloat(), (mY + mFrameHeight).toFloat(), mRadius.toFloat(), mRadius.toFloat(), framePaint)
        canvas.drawRect(0f, 0f, mWidth.toFloat(), mHeight.toFloat(), bgPaint)
        drawLeftUp(canvas)
        drawRightUp(canvas)
        drawRightDown(canvas)
        drawLeftDown(canvas)

        // The icon is centred horizontally on the frame and vertically on its bottom edge, so half
        // of it hangs below the frame.
        mIcon?.let {
            it.setBounds(mX + (mFrameWidth - mIconW) / 2, mY + mFrameHeight - mIconH / 2, mX + (mFrameWidth + mIconW) / 2, mY + mFrameHeight + mIconH / 2)
        }
        mIcon?.draw(canvas)
    }

    /**
     * The corner sits half a stroke out, so a stroke mBorder wide has its inner edge on the
     * frame's edge. It joins a quarter arc of diameter mBorder + 2 * mRadius with two short lines
     * of length mBorderSize along the edges.
     */
    private fun drawLeftUp(canvas: Canvas) {
        val left = mX - mBorder / 2
        val top = mY - mBorder / 2
        canvas.drawLine((left + mRadius + mBorder).toFloat(), top.toFloat(), (left + mRadius + mBorder + mBorderSize).toFloat(), top.toFloat(), anglePaint)
        canvas.drawLine(left.toFloat(), (top + mRadius + mBorder).toFloat(), left.toFloat(), (top + mRadius + mBorder + mBorderSize).toFloat(), anglePaint)
        val oval = RectF(left.toFloat(), top.toFloat(), (left + mBorder + mRadius * 2).toFloat(), (top + mBorder + mRadius * 2).toFloat())
        // Android measures angles clockwise from 3 o'clock, so 180 to 270 runs from the left side
        // to the top.
        canvas.drawArc(oval, 180f, 90f, false, anglePaint)
    }

    /**
     * Mirror of drawLeftUp about the frame's vertical axis; the arc runs 270 to 360, from top to
     * right.
     */
    private fun drawRightUp(canvas: Canvas) {
        val right = mX + mFrameWidth + mBorder / 2
        val top = mY - mBorder / 2
        canvas.drawLine((right - mBorderSize - mRadius - mBorder).toFloat(), top.toFloat(), (right - mRadius - mBorder).toFloat(), top.toFloat(), anglePaint)
        canvas.drawLine(right.toFloat(), (top + mRadius + mBorder).toFloat(), right.toFloat(), (top + mRadius + mBorder + mBorderSize).toFloat(), anglePaint)
        val oval = RectF((right - mBorder - mRadius * 2).toFloat(), top.toFloat(), right.toFloat(), (top + mBorder + mRadius * 2).toFloat())
        canvas.drawArc(oval, 270f, 90f, false, anglePaint)
    }

    /**
     * The arc runs 0 to 90, from the right side down to the bottom.
     */
    private fun drawRightDown(canvas: Canvas) {
        val right = mX + mFrameWidth + mBorder / 2
        val bottom = mY + mFrameHeight + mBorder / 2
        canvas.drawLine((right - mBorderSize - mRadius - mBorder).toFloat(), bottom.toFloat(), (right - mRadius - mBorder).toFloat(), bottom.toFloat(), anglePaint)
        canvas.drawLine(right.toFloat(), (bottom - mBorder - mRadius - mBorderSize).toFloat(), right.toFloat(), (bottom - mRadius - mBorder).toFloat(), anglePaint)
        val oval = RectF((right - mBorder - mRadius * 2).toFloat(), (bottom - mBorder - mRadius * 2).toFloat(), right.toFloat(), bottom.toFloat())
        canvas.drawArc(oval, 0f, 90f, false, anglePaint)
    }

    /**
     * The arc runs 90 to 180, from the bottom to the left side.
     */
    private fun drawLeftDown(canvas: Canvas) {
        val left = mX - mBorder / 2
        val bottom = mY + mFrameHeight + mBorder / 2
        canvas.drawLine((left + mRadius + mBorder).toFloat(), bottom.toFloat(), (left + mRadius + mBorder + mBorderSize).toFloat(), bottom.toFloat(), anglePaint)
        canvas.drawLine(left.toFloat(), (bottom - mBorder - mRadius - mBorderSize).toFloat(), left.toFloat(), (bottom - mRadius - mBorder).toFloat(), anglePaint)
        val oval = RectF(left.toFloat(), (bottom - mBorder - mRadius * 2).toFloat(), (left + mBorder + mRadius * 2).toFloat(), bottom.toFloat())
        canvas.drawArc(oval, 90f, 90f, false, anglePaint)
    }


    /**
     * Receives each applied vertical step while resizing, then the final frame height when the
     * finger lifts.
     */
    interface OnZoomListener {

        fun zooming(moveYDistance: Int)

        fun zoomEnd(frameHeight: Int)
    }

    /**
     * Receives the frame's new top-left corner and the clamped step for each move event.
     */
    interface OnMoveListener{

        fun moving(moveX: Int, moveY: Int, moveXDistance: Int, moveYDistance: Int)
    }
}

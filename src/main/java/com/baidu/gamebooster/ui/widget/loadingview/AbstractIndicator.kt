/*
 * Draws a looping three-value pulse animation as a Drawable, leaving the actual shapes to a
 * subclass. Every draw call hands the subclass one shared white, anti-aliased fill paint. start()
 * posts a runnable on the main-thread Handler. Every 120 ms that runnable passes the next of six
 * scale triples to scaleFloatsInvalidateSelf and then reposts itself. stop() clears canAnim and
 * all pending posts, which ends the loop. onBoundsChange stores a copy of the bounds, which width,
 * height and the center helpers expose for the subclass's layout.
 */
package com.baidu.gamebooster.ui.widget.loadingview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

abstract class AbstractIndicator : Drawable() {
    /**
     * Built on the main looper, so every animation step runs on the UI thread, whichever thread
     * calls start().
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var alpha = 0xFF
    private val mPaint: Paint = Paint().apply {
        // -0x1 is 0xFFFFFFFF, which is opaque white in ARGB.
        color = -0x1
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val runnable: Runnable

    private var drawBounds = Rect()
    private var anim = 0
    /**
     * Stops start() from launching a second loop and stops the runnable from reposting once it is
     * false.
     */
    private var canAnim = false

    init {
        runnable = object :Runnable{
            override fun run() {
                if (!canAnim) {
                    return
                }
                // Picks the phase from anim; for example, anim 7 gives phase 1 (0.5, 0.7, 1).
                // Across phases 1 to 3 the 1.0 peak moves from the third slot to the first.
                when (anim % 6) {
                    0 -> scaleFloatsInvalidateSelf(0.3f, 0.5f, 0.7f)
                    1 -> scaleFloatsInvalidateSelf(0.5f, 0.7f, 1f)
                    2 -> scaleFloatsInvalidateSelf(0.7f, 1f, 0.7f)
                    3 -> scaleFloatsInvalidateSelf(1f, 0.7f, 0.5f)
                    4 -> scaleFloatsInvalidateSelf(0.7f, 0.5f, 0.3f)
                    5 -> scaleFloatsInvalidateSelf(0.5f, 0.3f, 0.5f)
                    else -> {}
                }
                // The next step is posted only after this one finishes, so a full six-phase cycle
                // takes about 720 ms.
                anim++
                postDelayedAnim(120L)
            }
        }
    }

    abstract fun draw(canvas: Canvas?, paint: Paint?)

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    var color: Int
        get() = mPaint.color
        set(value) {
            mPaint.color = value
        }

    override fun draw(canvas: Canvas) {
        draw(canvas, mPaint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        setDrawBounds(bounds)
    }

    abstract fun scaleFloatsInvalidateSelf(scale0: Float, scale1: Float, scale2: Float)

    private fun postDelayedAnim(delayMilliseconds: Long) {
        handler.postDelayed(runnable, delayMilliseconds)
    }

    fun start() {
        // Calling start() while already running is ignored, so only one posting loop exists.
        if (!canAnim) {
            canAnim = true
            anim = 0
            // Drops any leftover queued post before the first immediate step.
            handler.removeCallbacksAndMessages(null)
            handler.post(runnable)
        }
    }

    fun stop() {
        canAnim = false
        anim = 0
        // An already-dispatched run still sees canAnim false and returns without reposting.
        handler.removeCallbacksAndMessages(null)
    }

    private fun setDrawBounds(drawBounds: Rect) {
        setDrawBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom)
    }

    private fun setDrawBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // Kept as a new Rect, separate from the Rect the framework passed in.
        this.drawBounds = Rect(left, top, right, bottom)
    }

    val width: Int
        get() = drawBounds.width()

    val height: Int
        get() = drawBounds.height()

    fun centerX(): Int = drawBounds.centerX()

    fun centerY(): Int = drawBounds.centerY()

    fun exactCenterX(): Float = drawBounds.exactCenterX()

    fun exactCenterY(): Float = drawBounds.exactCenterY()

    /**
     * Redraws through the Drawable's Callback, such as its host view.
     */
    fun postInvalidate() {
        invalidateSelf()
    }
}

/*
 * Draws a segmented horizontal progress bar on a white background. The width is split into 131
 * equal units, and each segment takes 10 units followed by a 1-unit gap. Segments whose index is
 * below the current progress use the accent color and the rest use the background color.
 * setProgress stores the value and requests a redraw, and draw recomputes the unit sizes only when
 * the canvas size changes.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.baidu.ybb.R

class VideoAdProgress : View {

    private lateinit var bgPaint: Paint
    private lateinit var pgPaint: Paint
    private lateinit var whitePaint: Paint
    private var partW = 0f
    private var partH = 0f
    private var w = 0f
    private var h = 0f

    private var mProgress = 1
    private val mMaxProgress = 12

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initialize()
    }

    private fun initialize() {
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        bgPaint.color = ContextCompat.getColor(context, R.color.ybb_ad_progress_bg)
        pgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        pgPaint.color = ContextCompat.getColor(context, R.color.ybb_color)
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        whitePaint.color = ContextCompat.getColor(context, R.color.white)
    }

    fun setProgress(p: Int) {
        // The value is not clamped; the draw loop compares it against each segment index.
        // invalidate must be called on the UI thread.
        mProgress = p
        invalidate()
    }

    fun getProgress() = mProgress

    override fun draw(canvas: Canvas?) {
        canvas?.let {
            // Sizes are cached and recomputed whenever the canvas size changes.
            if (partW == 0f || w != it.width.toFloat() || h != it.height.toFloat()) {
                partW = it.width.toFloat() / 131
                // Each segment spans the full height.
                partH = it.height / 1f
                w = it.width.toFloat()
                h = it.height.toFloat()
            }

            it.drawPaint(whitePaint)
            // 绘制进度条
            for (i in 0..mMaxProgress) {
                // Segment i starts at 11·i units and ends 10 units later; for i = 2 that is units
                // 22 to 32.
                val rectF = RectF((10 * i + i) * partW, h - partH, (10 * i + i + 10) * partW, h)
                // With progress 1 only segment 0 is filled, and a progress of 0 or less fills
                // none.
                if (i < mProgress) {
                    it.drawRect(rectF, pgPaint)
                } else {
                    it.drawRect(rectF, bgPaint)
                }
            }
        }

        super.draw(canvas)
    }
}

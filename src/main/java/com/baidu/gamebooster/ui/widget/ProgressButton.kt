package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.baidu.ybb.R

/**
 * The download button of an app row: fills the part of its width that the download has reached,
 * behind the text view laid over it.
 */
class ProgressButton : View {
    private val mPaint = Paint()
    private var mProgress = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        mPaint.isAntiAlias = true
        mPaint.color = ContextCompat.getColor(context, R.color.ybb_main_color)
    }

    /**
     * progress is a percentage; values outside 0..100 are clamped.
     */
    fun setProgress(progress: Int) {
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width * mProgress / 100f, height.toFloat(), mPaint)
    }
}

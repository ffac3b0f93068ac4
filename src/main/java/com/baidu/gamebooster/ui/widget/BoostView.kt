/*
 * Draws a circle filled with a sweep gradient that fades from one opaque color to transparent and
 * spins around the view's center. onDraw rotates mMatrix by mRotate, advances the angle by mSpeed,
 * then calls invalidate, so the view redraws itself every frame; setSpeed changes the step size.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

class BoostView : View {
    private val mPaint = Paint()
    private val mMatrix = Matrix()
    private var mRotate = 0
    /**
     * Degrees added to the rotation on each frame.
     */
    private var mSpeed = 3

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context,
            attrs, defStyleAttr, defStyleRes)

    fun setSpeed(speed: Int) {
        // An offset of 3 is added, so setSpeed(0) keeps the default step and setSpeed(2) turns 5
        // degrees per frame.
        this.mSpeed = speed + 3
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)
        mPaint.isAntiAlias = true
        var x = width / 2f
        var y = height / 2f
        val shader = SweepGradient(x, y, intArrayOf(0xFF9C9D01.toInt(), Color.TRANSPARENT, Color.TRANSPARENT,
                Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT), null)
        mPaint.shader = shader
        shader.setLocalMatrix(mMatrix)
        mMatrix.setRotate(mRotate.toFloat(), x, y)
        mRotate += mSpeed
        // The angle resets to 0 instead of wrapping; with a step of 7, the value 364 becomes 0,
        // not 4.
        if (mRotate >= 360) {
            mRotate = 0
        }
        canvas.drawCircle(x, y, width / 2f, mPaint)
        // Requests the next frame at once, so the spin never stops while the view is shown.
        invalidate()
    }
}

/*
 * Clips everything the view draws, background and image alike, to a rounded rectangle the size of
 * the view. onSizeChanged rebuilds the clip path for each new size, and draw applies that path
 * around all of the view's own drawing.
 */
package com.baidu.gamebooster.ui.widget.roundedimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose image and background are clipped to rounded corners.
 */
class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val mPath = Path()
    /**
     * Corner radius of 8dp converted to pixels, so a density of 2.0 gives 16px.
     */
    private val mRadius = 8 * resources.displayMetrics.density

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mPath.reset()
        mPath.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), mRadius, mRadius, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Clipping in draw rather than onDraw also clips the background; restore then removes the
        // clip from the shared canvas.
        canvas.clipPath(mPath)
        super.draw(canvas)
        canvas.restore()
    }
}

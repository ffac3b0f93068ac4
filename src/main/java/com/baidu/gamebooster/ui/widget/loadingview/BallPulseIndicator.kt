/*
 * Draws three circles in a row, each scaled by its entry in scaleFloats. The base class's timer
 * overwrites those entries and then requests a redraw. Until start() supplies values, all three
 * circles stay at full SCALE.
 */
package com.baidu.gamebooster.ui.widget.loadingview

import android.graphics.Canvas
import android.graphics.Paint

class BallPulseIndicator : AbstractIndicator() {
    private val scaleFloats = floatArrayOf(SCALE, SCALE, SCALE)

    override fun draw(canvas: Canvas?, paint: Paint?) {
        // Uses the smaller side so the row fits. For bounds 100x40: radius = (40-8)/6 ≈ 5.33 and x
        // ≈ 35.33, so the centers fall at about 35.33, 50 and 64.67.
        val indicatorWidth = width.coerceAtMost(height).toFloat()
        val circleSpacing = 4.0f
        val radius = (indicatorWidth - circleSpacing * 2) / 6
        val x = width / 2 - (radius * 2 + circleSpacing)
        val y = (height / 2).toFloat()

        for (i in 0..2) {
            // save and restore keep each circle's translate and scale from carrying over to the
            // next circle.
            canvas!!.save()
            val translateX = x + radius * 2 * i + circleSpacing * i
            canvas.translate(translateX, y)
            // Scales about the circle's own center, because the origin was just moved there.
            canvas.scale(scaleFloats[i], scaleFloats[i])
            canvas.drawCircle(0f, 0f, radius, paint!!)
            canvas.restore()
        }
    }

    override fun scaleFloatsInvalidateSelf(scale0: Float, scale1: Float, scale2: Float) {
        scaleFloats[0] = scale0
        scaleFloats[1] = scale1
        scaleFloats[2] = scale2
        postInvalidate()
    }

    companion object {
        const val SCALE = 1.0f
    }
}

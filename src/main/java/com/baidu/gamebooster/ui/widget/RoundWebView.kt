/*
 * A WebView that rounds its corners: after the page draws, draw erases every pixel outside a
 * rounded rectangle that covers the visible area. The corner radii live in radiusArray. Every
 * constructor fills it with defaults through initWebView, and setRadius replaces them and asks for
 * a redraw. initWebView must run before setRadius or draw, since both use the lateinit paint and
 * radius array.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.webkit.WebView

class RoundWebView : WebView {

    private var mWidth = 100
    private var mHeight = 100
    /**
     * Eight floats, as x/y radius pairs in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private lateinit var radiusArray: FloatArray
    private lateinit var paint: Paint

    constructor(context: Context) : super(context) {
        initWebView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initWebView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initWebView()
    }

    private fun initWebView() {
        // A transparent fill with the CLEAR transfer mode, so whatever it draws is erased to
        // transparency rather than painted.
        paint = Paint()
        paint.color = Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Converts 8 dp to pixels, rounded to the nearest pixel: at density 2.75 this gives 22.5,
        // which truncates to 22; at density 3 it gives 24.5, which truncates to 24.
        val radius = (8 * context.resources.displayMetrics.density + 0.5f).toInt()
        radiusArray = FloatArray(8)
        // By default the top corners stay square and only the bottom two are rounded.
        radiusArray[0] = 0.0f
        radiusArray[1] = 0.0f
        radiusArray[2] = 0.0f
        radiusArray[3] = 0.0f
        radiusArray[4] = radius.toFloat()
        radiusArray[5] = radius.toFloat()
        radiusArray[6] = radius.toFloat()
        radiusArray[7] = radius.toFloat()
    }

    /**
     * Rounds all four corners by the same amount.
     */
    fun setRadius(radius: Int) {
        setRadius(radius, radius, radius, radius)
    }

    fun setRadius(
        lefTopRadius: Int,
        rightTopRadius: Int,
        leftBottomRadius: Int,
        rightBottomRadius: Int
    ) {
        // These values are used as raw pixels, unlike the default, which is converted from dp.
        // Each corner gets equal x and y radii, so every corner is a circular arc.
        radiusArray[0] = lefTopRadius.toFloat()
        radiusArray[1] = lefTopRadius.toFloat()
        radiusArray[2] = rightTopRadius.toFloat()
        radiusArray[3] = rightTopRadius.toFloat()
        radiusArray[4] = rightBottomRadius.toFloat()
        radiusArray[5] = rightBottomRadius.toFloat()
        radiusArray[6] = leftBottomRadius.toFloat()
        radiusArray[7] = leftBottomRadius.toFloat()
        // postInvalidate schedules the redraw and may be called off the UI thread.
        postInvalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // Zero sizes are ignored, so the fields keep the last nonzero dimension.
        if (w != 0) {
            mWidth = w
        }
        if (h != 0) {
            mHeight = h
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val path = Path()
        // The inverse fill covers everything outside the rounded rectangle, so the CLEAR paint
        // erases only the corner regions beyond the arcs.
        path.fillType = Path.FillType.INVERSE_WINDING
        // The canvas is translated by the scroll offset, so the rect tracks scrollX and scrollY to
        // keep the mask fixed on screen.
        val rectF = RectF(scrollX.toFloat(), (scrollY - 1).toFloat(), (scrollX + width).toFloat(), (scrollY - 1 + height).toFloat())
        path.addRoundRect(rectF, radiusArray, Path.Direction.CW)
        // This must come after super.draw so the erase lands on top of the rendered page; a null
        // canvas throws here.
        canvas!!.drawPath(path, paint)
    }

    private fun drawLeftUp(canvas: Canvas) {
        val path = Path()
        path.moveTo(x, radiusArray[0])
        path.lineTo(x, y)
        path.lineTo(radiusArray[0], y)
        //左上角圆弧
        val rectF = RectF(x, y, x + radiusArray[0] * 2, y + radiusArray[0] * 2)
        path.arcTo(rectF, -90f, -90f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawRightUp(canvas: Canvas) {
        val path = Path()
        val right = x + width
        path.moveTo(right, y + radiusArray[2])
        path.lineTo(right, y)
        path.lineTo(right - radiusArray[2], y)
        val rectF =
            RectF(right - radiusArray[2] * 2, y, right, y + radiusArray[2] * 2)
        path.arcTo(rectF, -90f, 90f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawLeftDown(canvas: Canvas?) {
        val path = Path()
        val bottom = y + height
        path.moveTo(x, bottom - radiusArray[4])
        path.lineTo(x, bottom)
        path.lineTo(x + radiusArray[4], bottom)
        val rectF =
            RectF(x, bottom - radiusArray[4] * 2, x + radiusArray[4] * 2, bottom)
        path.arcTo(rectF, 90f, 90f)
        path.close()
        canvas?.drawPath(path, paint)
    }

    private fun drawRightDown(canvas: Canvas?) {
        val path = Path()
        val right = x + width
        val bottom = y + height
        path.moveTo(right - radiusArray[6], bottom)
        path.lineTo(right, bottom)
        path.lineTo(right, bottom - radiusArray[6])
        //右下角圆弧
        val rectF =
            RectF(right - radiusArray[6] * 2, bottom - radiusArray[6] * 2, right, bottom)
        path.arcTo(rectF, 0f, 90f)
        path.close()
        canvas?.drawPath(path, paint)
    }
}

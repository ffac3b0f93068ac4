/*
 * A View that lays translated text over its own boxes: the constructor builds one white-text
 * StaticLayout per item of translateResult, with a text size fitted to that item's rect, and it
 * also makes a blurred copy of the bitmap. onDraw then fills a partly see-through black box, grown
 * around each item's rect, and draws that item's layout from the box's top-left corner. The
 * layouts list is filled in item order, so index i in layouts always belongs to item i. release()
 * frees the blurred copy and any bitmaps in partList.
 */
package com.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.TextView

import com.baidu.gamebooster.boostertranslate.TranslateResult

class TranslateView constructor(
    context: Context,
    private val translateResult: TranslateResult,
    private val bitmap: Bitmap
) : View(context) {
    private val mPaint2 = Paint()

    /**
     * onDraw reads layouts[i] for items[i], so this list must hold exactly one entry per item, in
     * the same order.
     */
    private val layouts: MutableList<StaticLayout> = ArrayList()
    private var blurRect: Rect = Rect()
    private var blur: Bitmap
    private var partList: ArrayList<Bitmap>
    private var colorList: ArrayList<Int>

    init {

        //底部背景色
        mPaint2.isAntiAlias = true
        mPaint2.color = Color.BLACK
        // The alpha is 180 of 255, so the black box behind each text is partly see-through.
        mPaint2.alpha = 180
        mPaint2.style = Paint.Style.FILL

        layouts.clear()

        // The blurred copy is made once, here, with radius 5; only release() frees it.
        blur = blur(bitmap, getContext(), 5f)!!
        blurRect.set(0, 0, blur.width, blur.height)
        partList = ArrayList()
        colorList = ArrayList()

        // Every item needs a non-null content and rect; otherwise the !! throws and the view
        // cannot be built.
        for (i in translateResult.items.indices) {
            //文字
            val text = translateResult.items[i].content!!
            var layout: StaticLayout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The layout width is the rect width, so longer text wraps inside the item's box,
                // using the paint whose size was already fitted.
                val builder = StaticLayout.Builder.obtain(
                    text, 0, text.length, createTextPaint(
                        (translateResult.items[i].rect!!.width() * 1F).toInt(),
                        (translateResult.items[i].rect!!.height() * 1F).toInt(), text,
                        Color.WHITE
                    ), translateResult.items[i].rect!!.width()
                )
                layout = builder.build()
            } else {
                val staticLayout = StaticLayout(
                    text,
                    createTextPaint(
                        (translateResult.items[i].rect!!.width() * 1F).toInt(),
                        (translateResult.items[i].rect!!.height() * 1F).toInt(), text, Color.WHITE
                    ),
                    translateResult.items[i].rect!!.width(),
                    Layout.Alignment.ALIGN_NORMAL,
                    0F,
                    0F,
                    false
                )
                layout = staticLayout
            }
            layouts.add(layout)
        }
    }

    private fun createTextPaint(w: Int, h: Int, text: String, c: Int): TextPaint {
        val mTextPaint: TextPaint = TextPaint()
        // The 25 is only a starting value: setTextSizeForWidth2 overwrites textSize on this same
        // paint object, and that side effect is what the layout uses.
        mTextPaint.textSize = 25f
        mTextPaint.isAntiAlias = true
        mTextPaint.color = c
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.textAlign = Paint.Align.LEFT
        setTextSizeForWidth2(mTextPaint, w, h, text)
        return mTextPaint
    }

    private fun setTextSizeForWidth2(paint: Paint, w: Int, h: Int, text: String) {
        calculateMaxTextSize(text, paint, w, h)
    }

    private fun calculateMaxTextSize(text: String?, paint: Paint?, w: Int, h: Int): Float {
        if (text == null || paint == null) {
            return 0f
        }
        // At this point the paint is still at size 25. Example: a 30-character text measuring 400
        // px in a 300 px box takes the multi-line path, while any text under 15 characters takes
        // the single-line path.
        return if (text.length < 15 || paint.measureText(text) < w) {
            // 单行处理
            calculateSingleLineResultPaint(paint, text, w, h)
        } else {
            // 多行处理
            calculateMultiLineResultPaint(text, paint, w, h)
        }
    }

    /**
     * 适用多行的文字高度
     */
    private fun calculateMultiLineResultPaint(text: String, paint: Paint, w: Int, h: Int): Float {
        // The search starts at size 1 and grows; the widest wrapped line and the total line height
        // decide when to stop.
        paint.textSize = 1f
        val rect = Rect()
        var maxLength = 0
        var index = 0
        var lineCount = 20
        // The text is cut every 20 characters. Example: 45 characters gives countLine 45 / 20 + 1
        // = 3 lines, and addLineFeed inserts breaks after characters 20 and 40.
        val str = addLineFeed(text, lineCount).trim()
        lineCount = countLine(text, lineCount)
        val strings = str.split("\n").toTypedArray()
        val rect1 = Rect()
        for (i in strings.indices) {
            paint.getTextBounds(strings[i], 0, strings[i].length, rect1)
            if (maxLength < rect1.width()) {
                index = i
                maxLength = rect1.width()
            }
        }
        // The size grows by 1 until the widest line reaches w, or line height times lineCount
        // reaches h.
        while (true) {
            paint.getTextBounds(strings[index], 0, strings[index].length, rect)
            if (rect.width() >= w || rect.height() * lineCount >= h) break
            paint.textSize = paint.textSize + 1
        }
        // 肯定大于
        paint.textSize = paint.textSize - 1
        paint.getTextBounds(strings[index], 0, strings[index].length, rect)
        // 若等于条件
        if (rect.width() >= w || rect.height() * lineCount >= h) { // 条件不成立
            // If stepping back one size still breaks a limit, the size keeps dropping until both
            // the width and the height fit.
            do {
                paint.textSize = paint.textSize - 1
                paint.getTextBounds(strings[index], 0, strings[index].length, rect)
            } while (rect.width() >= w || rect.height() * lineCount >= h)
        }
        return paint.textSize
    }

    /**
     * 适用于单行的文字高度
     */
    private fun calculateSingleLineResultPaint(paint: Paint, text: String, w: Int, h: Int): Float {
        val rect = Rect()
        // The width is measured with a TextView's paint and the height with the given paint; both
        // are kept at the same size on each pass.
        val textView = TextView(context)
        val textPaint = textView.paint
        textPaint.textSize = 1f
        paint.textSize = 1f
        var lastSize = 1f
        while (true) {
            val measureText = textPaint.measureText(text)
            paint.getTextBounds(text, 0, text.length, rect)
            if (!(measureText < w) || rect.height() >= h) break
            textPaint.textSize = ++lastSize
            paint.textSize = lastSize
        }
        // The loop stops at the first size that no longer fits, so one step back gives the largest
        // size that fits. If size 1 already fails, the result is 0.
        lastSize--
        paint.textSize = lastSize
        return lastSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in translateResult.items.indices) {
            // A copy of the item's rect is scaled, so every onDraw pass draws the box 10% wider
            // and 30% taller around its centre than the item.
            val rect = Rect(translateResult.items[i].rect!!)
            scale(rect, 1.1F, 1.3F)
            canvas.save()
            val layout = layouts[i]
            canvas.drawRect(rect, mPaint2)
            // The layout draws from (0,0), so moving the canvas puts the text at the grown box's
            // top-left corner; restore() undoes the move for the next item.
            canvas.translate(
                rect.left.toFloat(),
                rect.top.toFloat()
            )
            layout.draw(canvas)
            canvas.restore()
        }

    }

    /**
     * The rect grows equally on both sides. Example: a 100x50 rect with 1.1 and 1.3 gives outW 10
     * and outH 15, so left/right move by 5 and top/bottom by 7, because 7.5 is truncated.
     */
    private fun scale(rect: Rect, scaleX: Float, scaleY: Float) {
        val outW: Float = (rect.right - rect.left) * (scaleX - 1)
        val outH: Float = (rect.bottom - rect.top) * (scaleY - 1)
        rect.top -= (outH / 2).toInt()
        rect.bottom += (outH / 2).toInt()
        rect.left -= (outW / 2).toInt()
        rect.right += (outW / 2).toInt()
    }

    private fun blur(inputBitmap: Bitmap, context: Context, radius: Float = 10f): Bitmap? {
        // The output is a mutable copy of the input. The blur runs through two Allocations backed
        // by the input bitmap, and the result is copied into the copy, so the input keeps its
        // pixels.
        val outputBitmap: Bitmap = inputBitmap.copy(inputBitmap.config, true)
        val renderScript: RenderScript = RenderScript.create(context)
        val input: Allocation = Allocation.createFromBitmap(renderScript, inputBitmap)
        val output: Allocation = Allocation.createFromBitmap(renderScript, inputBitmap)
        val colorScript: ScriptIntrinsicBlur =
            ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        colorScript.setInput(input)
        colorScript.setRadius(radius)
        colorScript.forEach(output)
        // 将处理得到的数据复制到目标Bitmap对象中
        output.copyTo(outputBitmap)
        // Both the script and the RenderScript context are destroyed on each call, so every blur
        // call builds its own context.
        colorScript.destroy()
        renderScript.destroy()
        return outputBitmap
    }

    /**
     * Recycled bitmaps are skipped, so calling this more than once does not recycle the same
     * bitmap twice.
     */
    fun release() {
        if (!blur.isRecycled) {
            blur.recycle()
        }
        for (bitmap in partList) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }

    // 计算部分统一颜色：逐个像素与当前值取平均
    fun getColor(bitmap: Bitmap): Int {
        val width = bitmap.width
        val height = bitmap.height
        var color = 0

        for (i in 0 until width) {
            for (j in 0 until height) {
                if (color == 0) {
                    color = bitmap.getPixel(i, j)
                } else {
                    color += bitmap.getPixel(i, j)
                    color /= 2
                }
            }
        }
        return color
    }

    // 换行
    fun addLineFeed(str: String, size: Int): String {
        val length = str.length
        var lineCount = 0
        lineCount = if (length <= size)
            0
        else if (length % size > 0)
            length / size
        else
            str.length / size - 1

        var result = str

        if (lineCount > 0) {
            for (index in 0 until lineCount) {
                val sub1 = result.substring(0, (index + 1) * size + index)
                val sub2 = result.substring((index + 1) * size + index, length + index)

                result = sub1 + "\n" + sub2
            }
        }
        return result
    }

    // 计算文本行数
    fun countLine(str: String, size: Int): Int {
        // This uses the same break count as addLineFeed, plus one, so it is the number of lines
        // that addLineFeed produces. Text of size or fewer characters is 1 line.
        val length = str.length
        var lineCount = 0
        lineCount = if (length <= size) 0 else if (length % size > 0) length / size
        else str.length / size - 1

        return ++lineCount
    }
}

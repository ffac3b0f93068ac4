/*
 * A text field shown as a row of mMaxLength boxes, each holding cellLength characters in upper
 * case. The attribute-reading constructor loads the box size, spacing, count and stroke drawable,
 * then caps the input at mMaxLength * cellLength characters. onMeasure splits the measured width
 * into equal boxes. onDraw hides the normal text, draws every box plus a highlighted box at the
 * typing position, then draws the text in chunks, one per box. The caret is pinned to the end, so
 * input only grows or shrinks from the right.
 */
package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

import com.baidu.ybb.R

import java.util.regex.Pattern

/**
 * 自定义边框的 EditText
 */
class CodeEditText : AppCompatEditText {
    private var mOnInputFinishListener: OnTextFinishListener? = null
    private var mTextColor: Int = 0
    /*编辑框个数*/
    private var mMaxLength = 4
    /*每个编辑框最大编辑字符  */
    private val cellLength = 4
    /*每个编辑框之间的间距*/
    private var mStrokePadding = 6
    private val mRect = Rect()
    private val subStrList = ArrayList<String>()
    private var mStrokeHeight: Int = 0
    private var mStrokeWidth: Int = 0
    private var mStrokeDrawable: Drawable? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val types = context.obtainStyledAttributes(attrs, R.styleable.CodeEditText)

        val n = types.indexCount
        for (i in 0 until n) {
            val attr = types.getIndex(i)
            // getIndex returns only the attributes set in the layout, so any field not matched
            // here keeps its initializer.
            when (attr) {
                1 -> mStrokeHeight = types.getDimension(attr, 60f).toInt()
                4 -> mStrokeWidth = types.getDimension(attr, 60f).toInt()
                3 -> mStrokePadding = types.getDimension(attr, 20f).toInt()
                0 -> mStrokeDrawable = types.getDrawable(attr)
                2 -> mMaxLength = types.getInteger(attr, 4)
            }
        }
        types.recycle()
        // Drawing dereferences mStrokeDrawable, so this constructor refuses a layout without it.
        if (mStrokeDrawable == null) {
            throw NullPointerException("stroke drawable not allowed to be null!")
        }
        //总输入长度为编辑框个数乘以每个编辑框的字符数
        setMaxLength(mMaxLength * cellLength)
        setLongClickable(false)
        setBackgroundColor(Color.TRANSPARENT)
        setCursorVisible(false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 设置最大输入
     */
    private fun setMaxLength(maxLength: Int) {
        // A negative length installs an empty filter array, which removes any limit.
        filters = if (maxLength >= 0) {
            arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        } else {
            arrayOfNulls<InputFilter>(0)
        }
    }


    /**
     * Returning false, together with setLongClickable(false), blocks cut, copy and paste actions.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return false
    }

    /**
     * 测量控件宽高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val crossMode = MeasureSpec.getMode(heightMeasureSpec)

        // Width left after the gaps is shared by the boxes, e.g. 400 px, padding 6, 4 boxes: (400
        // - 18) / 4 = 95 px, since integer division drops the fraction.
        mStrokeWidth = (measuredWidth - mStrokePadding * (mMaxLength - 1)) / mMaxLength

        mStrokeHeight = measuredHeight

        val width = MeasureSpec.makeMeasureSpec(measuredWidth, widthMode)
        val height = MeasureSpec.makeMeasureSpec(measuredHeight, crossMode)
        setMeasuredDimension(width, height)
    }

    /**
     * 重写draw方法
     */
    override fun onDraw(canvas: Canvas) {
        // The superclass draws with a transparent text color, so only its background shows. The
        // real color is then restored for drawText.
        mTextColor = getCurrentTextColor()
        setTextColor(Color.TRANSPARENT)
        super.onDraw(canvas)
        setTextColor(mTextColor)
        drawStrokeBackground(canvas)
        drawText(canvas)
    }

    /**
     * 绘制文字底框
     */
    private fun drawStrokeBackground(canvas: Canvas) {
        mRect.left = 0
        mRect.top = 0
        mRect.right = mStrokeWidth
        mRect.bottom = mStrokeHeight

        val save = canvas.saveCount
        // 单个输入框
        canvas.save()
        // Each pass saves and shifts the canvas right by one box plus padding, so the shifts add
        // up; restoreToCount undoes them all at once.
        for (i in 0 until mMaxLength) {
            mStrokeDrawable!!.bounds = mRect
            mStrokeDrawable!!.state = intArrayOf(android.R.attr.state_enabled)
            mStrokeDrawable!!.draw(canvas)
            val offset = (mRect.right + mStrokePadding).toFloat()
            canvas.save()
            canvas.translate(offset, 0f)
        }
        canvas.restoreToCount(save)
        // 高亮当前输入位置的编辑框
        canvas.translate(0f, 0f)

        // The box being typed in is the text length divided by cellLength, clamped to the last
        // box. For example, 9 characters give box 2, and 16 characters give 4, which is clamped to
        // 3.
        val position = Math.max(0,
                Math.min(mMaxLength - 1, editableText.length / cellLength))
        // With a box width of 95 and padding of 6, box 2 starts at 2*95 + 2*6 = 202.
        mRect.left = position * mStrokeWidth + position * mStrokePadding
        mRect.right = mRect.left + mStrokeWidth
        mStrokeDrawable!!.state = intArrayOf(android.R.attr.state_focused)
        mStrokeDrawable!!.bounds = mRect
        mStrokeDrawable!!.draw(canvas)
    }

    /**
     * 绘制文字字符
     */
    private fun drawText(canvas: Canvas) {
        val saveCount = canvas.saveCount
        canvas.translate(0f, 0f)
        subStrList.clear()
        var s = ""
        var count = 0
        var count2 = 0
        // Splits the text into cellLength-sized chunks. count2 reaching the full length flushes a
        // shorter final chunk, e.g. "abcdef" becomes "ABCD" and "EF".
        for (c in editableText) {
            count++
            count2++
            s += Character.toUpperCase(c)
            if (count == cellLength || count2 == editableText.length) {
                subStrList.add(s)
                count = 0
                s = ""
            }
        }
        val length = subStrList.size
        for (i in 0 until length) {
            val text = subStrList[i]
            val mPaint = paint
            mPaint.color = mTextColor
            mPaint.getTextBounds(text, 0, text.length, mRect)
            // Centers chunk i horizontally in its box, using its measured text bounds. baseY
            // places the text's height around the canvas's vertical middle.
            val baseX = (mStrokeWidth + mStrokePadding) * i + mStrokeWidth / 2 - mRect.centerX()
            val baseY = canvas.height / 2 + mRect.height() / 2
            canvas.drawText(text, baseX.toFloat(), baseY.toFloat(), mPaint)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * 阻止编辑框被改变选择位置
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Any caret move or selection is reset to the end of the text.
        setSelection(editableText.length)
    }

    /**
     * 隐藏输入法
     */
    private fun hideSoftInput() {
        val systemService = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        systemService.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 输入完毕回调
     */
    fun setOnTextFinishListener(onInputFinishListener: OnTextFinishListener) {
        mOnInputFinishListener = onInputFinishListener
    }

    interface OnTextFinishListener {
        fun onTextFinish(text: CharSequence, length: Int)
    }

    /**
     * Passes commitText to the wrapped connection unchanged.
     */
    class InnerInputConnection : InputConnectionWrapper, InputConnection {
        constructor(target: InputConnection, mutable: Boolean) : super(target, mutable)

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
            return super<InputConnectionWrapper>.commitText(text, newCursorPosition)
        }
    }

    /**
     * 是否字母
     */
    fun isLetter(c: Char): Boolean {
        // Matches exactly one ASCII letter.
        val pattern = Pattern.compile("[a-zA-Z]")
        val matcher = pattern.matcher(c.toString())
        return matcher.matches()
    }

    /**
     * 是否数字
     */
    fun isDigital(c: Char): Boolean {
        // On a one-character string this matches only an ASCII digit.
        val pattern = Pattern.compile("[0-9]*")
        val matcher = pattern.matcher(c.toString())
        return matcher.matches()
    }

    /**
     * 是否汉字
     */
    fun isChinese(c: Char): Boolean {
        // Tests for the basic CJK Unified Ideographs range U+4E00 to U+9FA5.
        return c >= '\u4E00' && c <= '\u9FA5'
    }
}

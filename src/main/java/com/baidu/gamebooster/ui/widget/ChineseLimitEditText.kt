package com.baidu.gamebooster.ui.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that takes Chinese characters (U+4E00..U+9FA5) only; anything else typed or pasted
 * is dropped.
 */
class ChineseLimitEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = source.subSequence(start, end).filter { it in '\u4E00'..'\u9FA5' }
            if (kept.length == end - start) null else kept
        }
    }
}

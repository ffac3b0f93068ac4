package com.baidu.gamebooster.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A LinkMovementMethod that offers each tapped link to a listener first. The link's own click
 * runs only when there is no listener or the listener returns false.
 */
class BetterLinkMovementMethod : LinkMovementMethod() {

    interface OnLinkClickListener {
        /**
         * url is null for a clickable span that is not a URL span.
         */
        fun onClick(textView: TextView?, url: String?): Boolean
    }

    private var onLinkClickListener: OnLinkClickListener? = null

    fun setOnLinkClickListener(listener: OnLinkClickListener): BetterLinkMovementMethod {
        onLinkClickListener = listener
        return this
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // The touch point in text coordinates, past the padding and the scroll.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            if (layout != null) {
                val line = layout.getLineForVertical(y)
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
                if (link != null) {
                    val url = (link as? URLSpan)?.url
                    if (onLinkClickListener?.onClick(widget, url) != true) {
                        link.onClick(widget)
                    }
                    return true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        fun newInstance(): BetterLinkMovementMethod {
            return BetterLinkMovementMethod()
        }
    }
}

/*
 * Hides the coupon hint on every text change, so an earlier error disappears as soon as the user
 * edits the code. The other two callbacks do nothing.
 */
package com.baidu.gamebooster.ui.dlg

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

class CouponHintWatcher(private val hint: TextView) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        hint.visibility = View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

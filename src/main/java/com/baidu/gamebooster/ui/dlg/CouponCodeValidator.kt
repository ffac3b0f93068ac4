/*
 * Accepts a coupon code only when it is exactly 16 characters long and every character passes
 * Utils.isDigital or Utils.isLetter.
 */
package com.baidu.gamebooster.ui.dlg

import com.baidu.gamebooster.Utils

internal object CouponCodeValidator : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        if (it.length != 16) return false
        for (i in it.indices) {
            if (!Utils.isDigital(it[i]) && !Utils.isLetter(it[i])) {
                return false
            }
        }
        return true
    }
}

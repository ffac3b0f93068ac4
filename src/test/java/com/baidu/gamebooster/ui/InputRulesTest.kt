/*
 * Checks two input rules under Robolectric: CouponCodeValidator, called on a string, and a
 * ChineseLimitEditText name field that drops characters that are not Chinese.
 */
package com.baidu.gamebooster.ui

import org.robolectric.RuntimeEnvironment
import com.baidu.gamebooster.ui.dlg.CouponCodeValidator
import com.baidu.gamebooster.ui.widget.ChineseLimitEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputRulesTest {
    @Test
    fun couponCodeIsSixteenLettersOrDigits() {
        assertTrue(CouponCodeValidator("ABCD1234efgh5678"))
        // The false cases each break one rule: 15 characters, dashes within 16, a Chinese
        // sixteenth character, and empty input.
        assertFalse(CouponCodeValidator("ABCD1234EFGH567"))
        assertFalse(CouponCodeValidator("ABCD-1234-EFGH-5"))
        assertFalse(CouponCodeValidator("ABCD1234EFGH567兑"))
        assertFalse(CouponCodeValidator(""))
    }

    @Test
    fun idCardNameKeepsChineseOnly() {
        val name = ChineseLimitEditText(RuntimeEnvironment.getApplication())
        name.setText("张a三 1")
        assertEquals("张三", name.text.toString())
    }
}

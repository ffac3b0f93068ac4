/*
 * Mutable holder for one translation: items pairing translated text with its image rectangle, plus
 * the OCR error code and message.
 */
package com.baidu.gamebooster.boostertranslate

import android.graphics.Rect

class TranslateResult {
    class TranslateResultItem{
        var content: String? = null
        var rect: Rect? = null
    }
    var items:MutableList<TranslateResultItem> = ArrayList()
    var error: Int = -1
    var errorMsg: String? = null
}

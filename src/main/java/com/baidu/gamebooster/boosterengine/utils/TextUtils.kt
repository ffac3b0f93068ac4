/*
 * Reports whether a string holds at least one character from U+4E00 to U+9FA5.
 */
package com.baidu.gamebooster.boosterengine.utils

import java.util.regex.Pattern

object TextUtils {

    fun isContainChinese(str: String): Boolean {
        val p = Pattern.compile("[\u4E00-\u9FA5]")
        val m = p.matcher(str)
        if (m.find()) {
            return true
        }
        return false
    }
}

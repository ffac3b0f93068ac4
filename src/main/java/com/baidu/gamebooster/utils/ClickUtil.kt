/*
 * Debounces clicks with one shared timestamp: a check returns true when the last accepted click
 * was under a threshold ago, and otherwise records now as the accepted click.
 */
package com.baidu.gamebooster.utils

object ClickUtil {
    private var lastClickTime: Long = 0

    val isFastDoubleClick: Boolean
        get() {
            val time = System.currentTimeMillis()
            val timeD = time - lastClickTime
            // A rejected tap leaves lastClickTime unchanged, so taps at 0, 300 and 600 ms give
            // accepted, rejected, accepted.
            return if (0 < timeD && timeD < 500) {
                true
            } else {
                lastClickTime = time
                false
            }
        }

    fun isFastDoubleClick(timeDe: Int): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        return if (0 < timeD && timeD < timeDe) {
            true
        } else {
            lastClickTime = time
            false
        }
    }
}

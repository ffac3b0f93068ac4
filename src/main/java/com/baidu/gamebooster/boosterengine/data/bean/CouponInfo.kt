package com.baidu.gamebooster.boosterengine.data.bean

/**
 * One coupon of the coupon, order and bind answers.
 */
class CouponInfo {
    var title: String? = null

    override fun toString(): String {
        return "CouponInfo(title=$title)"
    }
}

/*
 * Response whose result is a single bound coupon, null until assigned.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.CouponInfo

class CouponBindResponse : BaseResponse() {
    var result: CouponInfo? = null
}

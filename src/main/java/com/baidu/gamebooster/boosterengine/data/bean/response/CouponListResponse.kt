package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.CouponInfo

/**
 * 用户优惠券列表
 */
class CouponListResponse : BaseResponse() {
    /**
     * 优惠券列表
     */
    var result: List<CouponInfo>? = null
}

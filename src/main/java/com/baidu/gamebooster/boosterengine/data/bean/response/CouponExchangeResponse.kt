package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 兑换优惠券返回
 */
class CouponExchangeResponse : BaseResponse()

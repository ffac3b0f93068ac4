package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 取消订单返回
 */
class OrderCancelResponse

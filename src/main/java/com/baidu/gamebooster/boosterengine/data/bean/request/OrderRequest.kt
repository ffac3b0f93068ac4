/*
 * Order request fields; coupon may be null, and all the others are required.
 */
package com.baidu.gamebooster.boosterengine.data.bean.request

class OrderRequest (var plan_id: Int, var device_type: Int, var return_url: String, var coupon: Int?) : BaseRequest()

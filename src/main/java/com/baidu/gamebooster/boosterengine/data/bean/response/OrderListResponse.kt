/*
 * Response listing orders; each entry has the same fields as the order in CreateOrderResponse but
 * is its own nested type, so a change to one class does not reach the other.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.CouponInfo

class OrderListResponse : BaseResponse() {
    /**
     * 订单列表
     */
    var result: List<Result>? = null

    class Result {
        var ext: String? = null
        var plan_id = 0
        var effect_time: String? = null
        var invalid_time: String? = null
        var coupon: CouponInfo? = null
        var title: String? = null
        var goods_desc: String? = null
        var order_expire_time: String? = null
        var item_info: String? = null
        var bfb_order_no: String? = null
        /**
         * refund_flag and refund_id default to 0 when unset, as do the other Int fields here.
         */
        var refund_flag = 0
        var refund_id = 0
        var order_create_time: String? = null
        var pay_amount = 0
        var user: Long = 0
        var total_amount = 0
        var order_no: String? = null
        var return_url: String? = null
        var pay_channel: String? = null
        var paid_amount = 0
        var unit: String? = null
        var original_amount = 0
        var unit_count = 0
        /**
         * A raw Int code; this class maps it to no named states.
         */
        var order_status = 0
        var passuid: Long = 0
        var buyer: String? = null
        var id: String? = null
        var created_on: String? = null
        var modified_on: String? = null
        var pay_url: String? = null
    }
}

/*
 * Response listing user goods: each entry holds spu, user and id numbers, a Long end_time and
 * string creation and modification times.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 用户商品
 */
class UserGoodsResponse : BaseResponse() {
    /**
     * 商品列表
     */
    var result: List<Result>? = null

    class Result {
        var spu = 0
        var user: Long = 0
        var end_time: Long = 0
        var id: Long = 0
        var created_on: String? = null
        var modified_on: String? = null
    }
}

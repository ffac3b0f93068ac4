package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 套餐列表
 */
class PayPackageListResponse : BaseResponse() {

    var result: List<Result>? = null

    /**
     * A package as the server sends it; UserDataSource.setRawPayPackages turns each into a
     * PayPackage, grouped by spu.
     */
    class Result {
        var id = 0
        var name: String? = null
        var spu = 0
        var number = 0
        var price = 0
        var sale_price = 0
        var unit: String? = null
    }
}

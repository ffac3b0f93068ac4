package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 公告列表
 */
class NoticeResponse : BaseResponse() {

    var result: List<Result>? = null

    /**
     * device names the client a notice is meant for, e.g. "mobile".
     */
    class Result {
        var device: String? = null
    }
}

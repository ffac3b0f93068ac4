/*
 * Common envelope the response classes extend: request id, success flag, server time and an
 * optional error with code and messages.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

open class BaseResponse {
    var request_uuid: String? = null
    var success = false
    var server_time: Long = 0
    var errors: Error? = null

    class Error {
        var message: String? = null
        var message_cn: String? = null
        var code = 0
    }
}

package com.baidu.gamebooster.boosterengine.data.bean.red_response

/**
 * Envelope of the answers that carry a code and a response; code 0 means success.
 */
open class RedBaseResponse {
    var code: Int = 0
}

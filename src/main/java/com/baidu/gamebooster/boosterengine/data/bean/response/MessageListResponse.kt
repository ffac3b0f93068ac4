/*
 * Response whose result is a nullable list of messages.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.MessageInfo

class MessageListResponse : BaseResponse() {

    /**
     * 消息列表
     */
    var result: List<MessageInfo>? = null

    /**
     * Includes only result, not the inherited base fields.
     */
    override fun toString(): String {
        return "MessageListResponse(result=$result)"
    }
}

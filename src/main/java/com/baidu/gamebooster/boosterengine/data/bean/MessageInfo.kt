/*
 * User message record with status and timestamps kept as raw strings, and a nested Text holding
 * title and content.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class MessageInfo {
    var id = 0
    var user = 0
    var status = 0
    var created_on: String? = null
    var modified_on: String? = null
    var text: Text = Text()

    class Text {
        var id = 0
        var title: String? = null
        var content: String? = null
        var created_on: String? = null
        var modified_on: String? = null
    }

    override fun toString(): String {
        // Text has no toString override, so text prints as a default object string.
        return "MessageInfo(id=$id, user=$user, status=$status, created_on=$created_on, modified_on=$modified_on, text=$text)"
    }


}

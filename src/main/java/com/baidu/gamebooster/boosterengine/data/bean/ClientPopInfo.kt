/*
 * Pop-up record that can chain to another pop-up through next_detail; its nullable strings start
 * empty rather than null.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class ClientPopInfo {
    var id = 0
    var title: String = ""
    var next_detail: ClientPopInfo? = null
    var position: String? = ""
    val link: String = ""
    var picture: String? = ""
    var close_picture: String? = ""
    var auto_finish = 0
    override fun toString(): String {
        // Prints next_detail in full, so a chain prints recursively.
        return "ClientPopInfo(id=$id, title=$title, next_detail=$next_detail, position=$position, link=$link, picture=$picture, close_picture=$close_picture, auto_finish=$auto_finish) ${super.toString()}"
    }


}

/*
 * Host app record adding optional listing details to BaseApp; each added field defaults to null,
 * and toString appends the superclass text.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class HostApp : BaseApp() {
    var configID: String? = null
    var url: String? = null
    var desc: String? = null
    var icon: String? = null
    var screenshot: List<String>? = null
    var developer: String? = null

    override fun toString(): String {
        return "HostApp(configID=$configID, url=$url, desc=$desc, icon=$icon, screenshot=$screenshot, developer=$developer) ${super.toString()}"
    }


}

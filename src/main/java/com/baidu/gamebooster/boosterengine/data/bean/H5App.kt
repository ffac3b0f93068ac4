package com.baidu.gamebooster.boosterengine.data.bean

/**
 * A web game from the apps config, built by RemoteApp.toH5AppInfo. configID is the config entry's
 * id and url the page it opens.
 */
class H5App : BaseApp() {
    var configID: String? = null
    var url: String? = null
    var desc: String? = null
    var icon: String? = null

    override fun toString(): String {
        return "H5App(configID=$configID, url=$url, desc=$desc, icon=$icon) ${super.toString()}"
    }
}

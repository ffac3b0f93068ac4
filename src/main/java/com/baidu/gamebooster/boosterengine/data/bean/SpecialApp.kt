package com.baidu.gamebooster.boosterengine.data.bean

/**
 * A remote app with its own boost handling, built by RemoteApp.toSpecialAppInfo.
 */
class SpecialApp : BaseApp() {
    var desc: String? = null
    var icon: String? = null

    override fun toString(): String {
        return "SpecialApp(desc=$desc, icon=$icon) ${super.toString()}"
    }
}

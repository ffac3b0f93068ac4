package com.baidu.gamebooster.boosterengine.data.bean

/**
 * A remote app that is boosted without a local package of its own, built by
 * RemoteApp.toFakeAppInfo.
 */
class FakeApp : BaseApp() {
    var desc: String? = null
    var icon: String? = null

    override fun toString(): String {
        return "FakeApp(desc=$desc, icon=$icon) ${super.toString()}"
    }
}

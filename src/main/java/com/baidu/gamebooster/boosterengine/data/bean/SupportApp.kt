package com.baidu.gamebooster.boosterengine.data.bean

/**
 * One entry of the support config.
 */
class SupportApp {
    var packageName: String? = null

    override fun toString(): String {
        return "SupportApp(packageName=$packageName)"
    }
}

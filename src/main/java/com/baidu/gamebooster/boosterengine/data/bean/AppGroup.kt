/*
 * A named, keyed group that holds its item strings alongside the BaseApp objects listed under it.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class AppGroup {
    var name: String? = null
    var key: String? = null
    var items: ArrayList<String> = ArrayList()
    var apps: ArrayList<BaseApp> = ArrayList()

    override fun toString(): String {
        return "AppGroup(name=$name, key=$key, items=$items, apps=$apps)"
    }
}

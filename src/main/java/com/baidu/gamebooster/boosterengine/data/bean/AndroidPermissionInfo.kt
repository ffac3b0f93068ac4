package com.baidu.gamebooster.boosterengine.data.bean

/**
 * One entry of the android_permission.json asset, keyed there by the permission name.
 */
class AndroidPermissionInfo {
    var title: String? = null
    var desc: String? = null

    override fun toString(): String {
        return "AndroidPermissionInfo(title=$title, desc=$desc)"
    }
}

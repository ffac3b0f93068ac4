package com.baidu.gamebooster.boosterengine.data.bean

/**
 * One entry of the activity list; status 1 means the activity is going on.
 */
class ActivityInfo {
    var status = 0

    override fun toString(): String {
        return "ActivityInfo(status=$status)"
    }
}

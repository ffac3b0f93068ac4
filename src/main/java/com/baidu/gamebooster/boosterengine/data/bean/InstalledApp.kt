/*
 * Adds uid, version and install and update timestamps to BaseApp fields; numbers default to 0,
 * versionName to null, and toString appends the superclass text.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class InstalledApp : BaseApp() {

    var uid: Int = 0
    var versionCode: Int = 0
    var versionName: String? = null
    var firstInstallTime: Long = 0
    var lastUpdateTime: Long = 0

    override fun toString(): String {
        return "InstalledApp(uid=$uid, versionCode=$versionCode, versionName=$versionName, firstInstallTime=$firstInstallTime, lastUpdateTime=$lastUpdateTime) ${super.toString()}"
    }


}

package com.baidu.gamebooster.boosterengine.data.bean

/**
 * Native app and h5 entries are kept in separate lists. Both start empty when constructed.
 */
class BoosterAppsConfig {
    var app: List<RemoteApp> = ArrayList()
    var h5: List<RemoteApp> = ArrayList()
}

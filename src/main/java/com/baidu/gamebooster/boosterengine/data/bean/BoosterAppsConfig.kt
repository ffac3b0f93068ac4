package com.baidu.gamebooster.boosterengine.data.bean

/**
 * Native app, h5 and console (host) entries are kept in separate lists. All start empty when
 * constructed.
 */
class BoosterAppsConfig {
    var app: List<RemoteApp> = ArrayList()
    var h5: List<RemoteApp> = ArrayList()
    var host: List<RemoteApp> = ArrayList()
}

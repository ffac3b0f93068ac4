/*
 * A default location name plus the selectable locations, which are empty by default.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterLocationConfig {
    var defaultLocation: String? = null
    var locations: List<BoosterConfig.Location> = ArrayList()
}

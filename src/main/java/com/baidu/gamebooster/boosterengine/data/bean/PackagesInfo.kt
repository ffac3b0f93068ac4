package com.baidu.gamebooster.boosterengine.data.bean

/**
 * The packages let through the VPN besides the boosted game; BoosterEngine.startVpn adds its own
 * to a copy of this list.
 */
class PackagesInfo {
    var allowed: List<String> = ArrayList()
}

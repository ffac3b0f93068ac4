/*
 * Holds booster banners, remote app entries and supported game names; every list starts empty
 * rather than null.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterBriviTorConfig {

    var boosterBanners: List<BoosterConfig.Banner> = ArrayList()

    var apps: List<RemoteApp> = ArrayList()

    var supportGames: List<String> = ArrayList()

    override fun toString(): String {
        return "BoosterBriviTorConfig(boosterBanners=$boosterBanners, apps=$apps, supportGames=$supportGames)"
    }
}

/*
 * Holds running configuration lists: discover and booster banners, floating start-game entries,
 * groups, categories with their images, ranks, tags and discover parts, plus an assistiveTouch
 * string; each list starts empty.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterRunningConfig {
    var discoverBanners: List<BoosterConfig.Banner> = ArrayList()
    var boosterBanners: List<BoosterConfig.Banner> = ArrayList()
    var assistiveTouch: String = ""
    var startGame: List<BoosterConfig.FloatStartGameConfig> = ArrayList()

    var groups: List<BoosterConfig.Group> = ArrayList()
    var categories: List<String> = ArrayList()
    var categoriesImg: List<String> = ArrayList()
    var ranks: List<String> = ArrayList()
    var tags: List<String> = ArrayList()
    var discover: List<BoosterConfig.DiscoverPart> = ArrayList()
}

/*
 * Holds the booster's remote configuration: texts, locations, banners, apps, groups, category,
 * rank and tag lists, and discover sections, each described by a nested type below. Every list
 * starts empty, so readers can iterate without null checks, while the two text fields stay null
 * until set.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterConfig {
    var payText: String? = null
    var newText: String? = null
    var locations: List<Location> = ArrayList()
    var discoverBanners: List<Banner> = ArrayList()
    var boosterBanners: List<Banner> = ArrayList()
    var apps: List<RemoteApp> = ArrayList()
    var groups: List<Group> = ArrayList()
    var categories: List<String> = ArrayList()
    var categoriesImg: List<String> = ArrayList()
    var ranks: List<String> = ArrayList()
    var tags: List<String> = ArrayList()
    var discover: List<DiscoverPart> = ArrayList()

    /**
     * payText and newText are left out of this string.
     */
    override fun toString(): String {
        return "BoosterConfig(locations=$locations, discoverBanners=$discoverBanners, " +
            "boosterBanners=$boosterBanners, apps=$apps, groups=$groups, " +
            "categories=$categories, categoriesImg=$categoriesImg, ranks=$ranks, " +
            "tags=$tags, discover=$discover)"
    }

    class Location {
        var name: String? = null
        var key: String? = null

        override fun toString(): String {
            return "Location(name=$name, key=$key)"
        }
    }

    class Banner {
        var type: String? = null
        var action: String? = null
        var img: String? = null
        /**
         * Defaults to 1 when not set, and toString does not show it.
         */
        var jump: Int = 1

        override fun toString(): String {
            return "Banner(type=$type, action=$action, img=$img)"
        }
    }

    class Group {
        var name: String? = null
        var key: String? = null
        var items: List<String> = ArrayList()

        override fun toString(): String {
            return "Group(name=$name, key=$key, items=$items)"
        }
    }

    class DiscoverPart {
        var key: String? = null
        var name: String? = null
        /**
         * Defaults to 0 when no layout is set.
         */
        var layout: Int = 0

        override fun toString(): String {
            return "DiscoverPart(key=$key, name=$name, layout=$layout)"
        }
    }

    /**
     * A brand and version pair with no toString override, so it prints as the default object
     * string.
     */
    class FloatStartGameConfig{
        var brand: String? = null
        var version: String? = null
    }
}

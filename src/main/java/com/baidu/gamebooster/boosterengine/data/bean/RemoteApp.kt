/*
 * Holds one app record as it arrives from a remote source, with nullable fields and its flags
 * stored as text, and copies it into one of five local app kinds. Each converter builds a new
 * object and copies id into both id and dbID. Each one also seeds both the default and the current
 * location from location_default, so a converted app starts on its default location. booster_self
 * and translate become Booleans through str2boolean.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class RemoteApp {
    var id: String? = null
    var packageName: String? = null
    var type: String? = null
    var appLabel: String? = null
    var icon: String? = null
    var desc: String? = null
    /**
     * Copied as is to locations by every converter, so a null list stays null.
     */
    var location: List<String>? = null
    /**
     * Every converter uses this single value for both defaultLocation and currentLocation.
     */
    var location_default: String? = null
    var developer: String? = null
    var privacyPolicy: String? = null
    var screenshot: List<String>? = null
    var booster_self : String? = null
    var translate : String? = null
    var url : String? = null
    var routeId : String? = null
    var label : String? = null
    /**
     * Describes a package file; numbers start at 0 and text and lists at null until filled, and
     * none of the converters below read it.
     */
    class PKG {
        var md5: String? = null
        var size : Long = 0
        var url: String? = null
        var verCode : Int = 0
        var verName : String? = null
        var pkgObbCount : Int = 0
        var pkgApkCount :Int = 0
        var permissions: List<String>? = null
        override fun toString(): String {
            return "PKG(md5=$md5, size=$size, url=$url, verCode=$verCode, verName=$verName, pkgObbCount=$pkgObbCount,pkgApkCount=$pkgApkCount, permissions=$permissions)"
        }


    }

    /**
     * String.toBoolean is true only for "true" in any letter case, so "1", "yes", "" or null all
     * give false.
     */
    private fun str2boolean(string: String?):Boolean{
        return string?.toBoolean()?:false
    }

    /**
     * appLabel and packageName must be non-null: the !! throws NullPointerException before any
     * object is returned.
     */
    fun toFakeAppInfo(): FakeApp {
        return FakeApp().also {
            it.id = id
            it.name = appLabel!!
            it.desc = desc
            it.icon = icon
            it.dbID = id
            it.packageName = packageName!!
            it.defaultLocation = location_default
            it.currentLocation = location_default
            it.locations = location
            it.boosterSelf = str2boolean(booster_self)
            it.translate = str2boolean(translate)
            it.routeId = routeId
            it.type = type
        }
    }

    /**
     * Makes the same copy as toFakeAppInfo but into a SpecialApp, with the same two required
     * fields.
     */
    fun toSpecialAppInfo(): SpecialApp {
        return SpecialApp().also {
            it.id = id
            it.name = appLabel!!
            it.desc = desc
            it.icon = icon
            it.dbID = id
            it.packageName = packageName!!
            it.defaultLocation = location_default
            it.currentLocation = location_default
            it.locations = location
            it.boosterSelf = str2boolean(booster_self)
            it.translate = str2boolean(translate)
            it.routeId = routeId
            it.type = type
        }
    }

    /**
     * Also copies url and sets configID to id; appLabel and packageName are still required through
     * !!.
     */
    fun toH5AppInfo(): H5App {
        return H5App().also {
            it.id = id
            it.name = appLabel!!
            it.desc = desc
            it.icon = icon
            it.url = url
            it.configID = id
            it.dbID = id
            it.packageName = packageName!!
            it.defaultLocation = location_default
            it.currentLocation = location_default
            it.locations = location
            it.boosterSelf = str2boolean(booster_self)
            it.translate = str2boolean(translate)
            it.routeId = routeId
            it.type = type
        }
    }

    /**
     * Same as the H5 copy plus screenshot and developer.
     */
    fun toHostAppInfo(): HostApp {
        return HostApp().also {
            it.id = id
            it.name = appLabel!!
            it.desc = desc
            it.icon = icon
            it.url = url
            it.configID = id
            it.dbID = id
            it.packageName = packageName!!
            it.defaultLocation = location_default
            it.currentLocation = location_default
            // Only this converter copies screenshot and developer.
            it.screenshot = screenshot
            it.developer = developer
            it.locations = location
            it.boosterSelf = str2boolean(booster_self)
            it.translate = str2boolean(translate)
            it.type = type
            it.routeId = routeId
        }
    }

    /**
     * Unlike the others, this takes its name from label rather than appLabel and uses no !!, so a
     * null label or packageName passes through. Size, versions and counts are set to 0 or "0",
     * with an empty permission list, since this record holds no package details. icon and type are
     * not copied.
     */
    fun toDownloadAppInfo(): DownloadApp {
        return DownloadApp().also {
            it.id = id
            it.name = label
            it.desc = desc
            it.packageName = packageName
            it.size = 0
            it.dbID = id
            it.verCode = 0
            it.verName = "0"
            it.pkgApkCount = 0
            it.pkgObbCount = 0
            it.locations = location
            it.defaultLocation = location_default
            it.currentLocation = location_default
            it.permissions = arrayListOf()
            it.boosterSelf = str2boolean(booster_self)
            it.translate = str2boolean(translate)
            it.routeId = routeId
        }
    }
    /**
     * Leaves out translate, url, routeId and label.
     */
    override fun toString(): String {
        return "RemoteApp(id=$id, packageName=$packageName, type=$type, appLabel=$appLabel, icon=$icon, desc=$desc, location=$location, location_default=$location_default, developer=$developer, privacyPolicy=$privacyPolicy, screenshot=$screenshot, booster_self=$booster_self)"
    }


}

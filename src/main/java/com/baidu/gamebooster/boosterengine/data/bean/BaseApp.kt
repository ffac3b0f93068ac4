/*
 * A mutable app record used for installed, downloadable, H5 and host entries, told apart by
 * appType.
 */
package com.baidu.gamebooster.boosterengine.data.bean

open class BaseApp {
    var appLabel: String? = null
    var dbID: String? = null
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var locations: List<String>? = null
    var routeId: String? = null
    var lastOptTime: Long = 0
    /**
     * New records count as InstalledApp until appType is set.
     */
    var appType: AppType = AppType.InstalledApp
    var packageName: String? = null
    var userScope: Int = 0
    var currentLocation: String? = null
    var defaultLocation: String? = null
    var boosterSelf: Boolean = false
    var translate: Boolean = false

    /**
     * Equality rests on packageName alone, so two records for the same package match even with
     * different labels or locations; two records with a null packageName also compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BaseApp) {
            this.packageName.equals(other.packageName)
        } else {
            false
        }
    }

    override fun toString(): String {
        return "BaseApp(appLabel=$appLabel, dbID=$dbID, name=$name, " +
            "locations=$locations, lastOptTime=$lastOptTime, appType=$appType, " +
            "packageName=$packageName, currentLocation=$currentLocation, " +
            "defaultLocation=$defaultLocation, boosterSelf=$boosterSelf, translate=$translate"+
            "), hash=${hashCode()}"
    }
}

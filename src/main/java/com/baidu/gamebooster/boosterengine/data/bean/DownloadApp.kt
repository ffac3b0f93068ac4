/*
 * Downloadable game record extending BaseApp with store and download progress fields.
 * toAppStoreJsonString reads BaseApp's name, packageName and type, turns null strings into empty
 * text and numbers into decimal text, and serializes the flat map with Gson.
 */
package com.baidu.gamebooster.boosterengine.data.bean

import com.google.gson.Gson

class DownloadApp : BaseApp() {
    var md5: String? = null
    var externalId: Long = 0//即gameid
    var gameSplitFile: String? = null
    var desc: String? = null
    var icon: String? = null
    var url: String? = null
    var verCode: Int = 0
    var verName: String? = null
    var pkgObbCount: Int = 0
    var pkgApkCount: Int = 0
    var size: Long = 0
    var byteSize: Long = 0
    var soFarBytes: Long = 0
    var totalBytes: Long = 0
    var speedBytes: Long = 0
    var downloadStatus: Byte = 0
    var downloadTaskID: Int = 0
    /**
     * Defaults to Apk; the JSON built below ignores this field and derives installMode from type
     * instead.
     */
    var installPkgType: InstallPkgType = InstallPkgType.Apk
    var developer: String? = null
    var privacyPolicy: String? = null
    var screenshot: List<String>? = null
    var permissions: List<String>? = null

    // installMode: xapk -> 2, aab -> 3, otherwise 1
    fun toAppStoreJsonString(): String {
        // Stays "1" for any type other than exactly "xapk" or "aab", including null or other
        // letter case.
        var installMode = "1"
        // Every value is a String, so numbers come out quoted; verCode 12 gives
        // "versionCode":"12".
        val resultMap = HashMap<String, String>()
        try {
            resultMap["gameId"] = externalId.toString()
            resultMap["gameName"] = this.name ?: ""

            resultMap["gameFile"] = url ?: ""

            resultMap["gameImage"] = icon ?: ""
            resultMap["gamePackageName"] = packageName ?: ""
            resultMap["md5"] = md5 ?: ""
            resultMap["versionCode"] = verCode.toString()
            resultMap["versionName"] = verName ?: ""
            // Uses size, not byteSize.
            resultMap["gameSize"] = size.toString()

            resultMap["gameStatus"] = "1"

            when (type) {
                "xapk" -> {
                    installMode = "2"
                }
                "aab" -> {
                    installMode = "3"
                }
            }

            resultMap["installMode"] = installMode
            resultMap["gameSplitFile"] = gameSplitFile ?: ""

        } catch (e: Exception) {
            // On failure the stack trace is printed and the entries stored so far are still
            // serialized.
            e.printStackTrace()
        }

        // HashMap keeps no fixed key order, so field order in the JSON is not fixed.
        val json = Gson().toJson(resultMap)
        return json
    }

    override fun toString(): String {
        // Prints externalId under the name gameId.
        return "DownloadApp(md5=$md5, gameId=$externalId, gameSplitFile=$gameSplitFile, desc=$desc, icon=$icon, url=$url, verCode=$verCode, verName=$verName, pkgObbCount=$pkgObbCount, pkgApkCount=$pkgApkCount, size=$size, byteSize=$byteSize, soFarBytes=$soFarBytes, totalBytes=$totalBytes, speedBytes=$speedBytes, downloadStatus=$downloadStatus, downloadTaskID=$downloadTaskID, installPkgType=$installPkgType, developer=$developer, privacyPolicy=$privacyPolicy, screenshot=$screenshot, permissions=$permissions) ${super.toString()}"
    }


}

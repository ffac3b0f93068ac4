/*
 * Wraps the list of downloadable app entries, which is empty by default.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterDownloadConfig {

    var app: List<DownloadApp> = ArrayList()

}

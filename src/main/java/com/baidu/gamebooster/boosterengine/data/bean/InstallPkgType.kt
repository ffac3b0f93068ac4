/*
 * Three package kinds; DownloadApp.installPkgType starts at Apk.
 */
package com.baidu.gamebooster.boosterengine.data.bean

enum class InstallPkgType {
    Apk,
    Xapk,
    Apks,
}

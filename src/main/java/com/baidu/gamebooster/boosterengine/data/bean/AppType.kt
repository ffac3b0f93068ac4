package com.baidu.gamebooster.boosterengine.data.bean

/**
 * Kinds of app entry: installed, downloadable, H5 and host.
 */
enum class AppType {
    InstalledApp,
    DownloadApp,
    H5App,
    HostApp
}

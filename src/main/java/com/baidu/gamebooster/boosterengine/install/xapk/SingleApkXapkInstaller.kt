/*
 * Installs what an unpacked xapk holds by passing the absolute path of each regular .apk file in
 * the output directory to AppUtils.installApp. It also exposes the same scan as a list of paths.
 */
package com.baidu.gamebooster.boosterengine.install.xapk

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.baidu.gamebooster.boosterengine.utils.AppUtils

import java.io.File
import java.util.ArrayList

class SingleApkXapkInstaller(xapkPath: String, xapkUnzipOutputDir: File) : XapkInstaller(xapkPath, xapkUnzipOutputDir) {
    override fun install(xapkPath: String, context: Context) {
        val listFiles = xapkUnzipOutputDir.listFiles()
        // A null listing, from a missing or unreadable directory, skips both the install loop and
        // the final log.
        if (listFiles != null) {
            // If several .apk files are present, installApp is called once for each of them, in
            // listFiles order.
            for (file in listFiles) {
                if (file.isFile && file.name.endsWith(".apk")) {
                    val downloadedApkPath = file.absolutePath
                    if (!TextUtils.isEmpty(downloadedApkPath)) {
                        Log.d(SingleApkXapkInstaller::class.java.simpleName,
                                "single apk xapk installer,openDownloadApk")
                        AppUtils.installApp(downloadedApkPath,context)
                    }
                }
            }
            Log.d("#######", "SingleApkXapkInstaller.install")
        }
    }

    /**
     * Uses the same filter as install but only collects the paths; nothing is installed.
     */
    val apks: List<String>
    get() {
        val listFiles = xapkUnzipOutputDir.listFiles()
        val apks: MutableList<String> = ArrayList()
        for (file in listFiles) {
            if (file.isFile && file.name.endsWith(".apk")) {
                apks.add(file.absolutePath)
            }
        }
        return apks
    }

}

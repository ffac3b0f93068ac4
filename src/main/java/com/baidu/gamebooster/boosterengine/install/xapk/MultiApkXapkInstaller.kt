/*
 * Handles an xapk whose unpacked output directory holds several APKs. Both install and the apks
 * getter scan that directory for regular files whose names end in .apk and gather their absolute
 * paths.
 */
package com.baidu.gamebooster.boosterengine.install.xapk

import android.content.Context

import java.io.File
import java.util.ArrayList

class MultiApkXapkInstaller(xapkPath: String, xapkUnzipOutputDir: File) : XapkInstaller(xapkPath, xapkUnzipOutputDir) {
    override fun install(xapkPath: String, context: Context) {
        val listFiles = xapkUnzipOutputDir.listFiles()
        val apks: MutableList<String> = ArrayList()
        for (file in listFiles) {
            if (file.isFile && file.name.endsWith(".apk")) {
                apks.add(file.absolutePath)
            }
        }
    }

    /**
     * The list is rebuilt on every read, so it reflects the directory as it is now, in whatever
     * order listFiles returns.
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

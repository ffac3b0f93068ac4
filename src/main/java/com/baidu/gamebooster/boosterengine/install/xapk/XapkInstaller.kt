/*
 * Base class for xapk installers. It holds the archive path and its unpack directory, and wraps
 * the install step that subclasses supply.
 */
package com.baidu.gamebooster.boosterengine.install.xapk

import android.content.Context

import java.io.File

abstract class XapkInstaller(protected var xapkPath: String, protected var xapkUnzipOutputDir: File) {

    fun installXapk(context: Context) {
        // Any exception from install is printed and swallowed, so the caller gets no failure
        // signal.
        try {
            install(xapkPath, context)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    protected abstract fun install(xapkPath: String, context: Context)
}

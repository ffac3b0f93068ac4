/*
 * Hands a plain apk path to AppUtils.installApp with no checks of its own.
 */
package com.baidu.gamebooster.boosterengine.install.apk

import android.content.Context

import com.baidu.gamebooster.boosterengine.utils.AppUtils

object ApkInstaller {

    fun install(apkPath: String, context: Context) {
        AppUtils.installApp(apkPath, context)
    }

}

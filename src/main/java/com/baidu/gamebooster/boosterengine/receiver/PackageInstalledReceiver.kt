/*
 * Reacts to package broadcasts by showing a toast and keeping InstalledAppDataSource in step: an
 * added package is added and a removed one is removed. Only the added and removed actions are
 * handled; the other entries of ACTION_LIST still reach onReceive but fall through the when with
 * no effect.
 */
package com.baidu.gamebooster.boosterengine.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.baidu.gamebooster.boosterengine.data.sourcedata.InstalledAppDataSource
import com.baidu.gamebooster.boosterengine.utils.AppUtils

class PackageInstalledReceiver : BroadcastReceiver() {
    companion object {
        val ACTION_LIST = arrayOf(
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_INSTALL",
            "android.intent.action.MY_PACKAGE_REPLACED",
            "android.intent.action.PACKAGE_REMOVED"
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "android.intent.action.PACKAGE_ADDED" -> {
                val uri = intent.data
                // The data URI has the form package:<name>, so its scheme-specific part is the
                // package name; the !! throws if the broadcast carries no data.
                val packageName = uri!!.encodedSchemeSpecificPart
                Toast.makeText(context, "$packageName added", Toast.LENGTH_LONG).show()
                InstalledAppDataSource.addApp(context,packageName)
            }
            "android.intent.action.PACKAGE_REMOVED" -> {
                val uri = intent.data
                val packageName = uri!!.encodedSchemeSpecificPart
                // If the package is still installed when this runs, no toast is shown; removeApp
                // is called in both cases.
                if (!AppUtils.isInstalled(context, packageName)) {
                    Toast.makeText(context, "$packageName removed", Toast.LENGTH_LONG).show()
                }
                InstalledAppDataSource.removeApp(context,packageName)
            }
        }
    }

}

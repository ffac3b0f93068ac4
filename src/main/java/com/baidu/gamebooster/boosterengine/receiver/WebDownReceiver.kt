/*
 * Installs a downloaded APK when a DownloadManager broadcast names a download id that setDownInfo
 * registered earlier; setDownInfo must run before the broadcast arrives, or the id is ignored.
 */
package com.baidu.gamebooster.boosterengine.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.baidu.gamebooster.boosterengine.install.apk.ApkInstaller

import java.util.HashMap

class WebDownReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // -1 marks an intent without a download id; it matches only if an entry was registered
        // under -1.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (!sDownApkIdList.containsKey(downloadId)) {
            return
        }
        try {
            val path = sDownApkIdList[downloadId]
            path?.let {
                ApkInstaller.install(it, context)
            }
            // Dropping the entry makes a repeated broadcast for the same id a no-op; if install
            // throws, the entry stays.
            sDownApkIdList.remove(downloadId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private val sDownApkIdList = HashMap<Long, String>()

        fun setDownInfo(downId: Long, path: String) {
            sDownApkIdList[downId] = path
        }
    }
}

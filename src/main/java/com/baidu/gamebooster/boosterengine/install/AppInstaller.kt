/*
 * Routes a downloaded app to an installer based on the extension of its downloaded file path.
 * Plain .apk files go straight to ApkInstaller, while .xapk and .apks files start InstallActivity
 * with the path as an extra. A single shared instance is built from the first context passed to
 * with().
 */
package com.baidu.gamebooster.boosterengine.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.download.Downloader
import com.baidu.gamebooster.boosterengine.install.apk.ApkInstaller
import com.baidu.gamebooster.boosterengine.install.core.InstallActivity

class AppInstaller private constructor(private val context: Context) {

    companion object {
        private var instance: AppInstaller? = null

        /**
         * Later calls return the existing instance and ignore their context argument, so the first
         * context is kept for the life of the process.
         */
        fun with(context: Context): AppInstaller {
            if (null == instance) {
                instance = AppInstaller(context)
            }
            return instance!!
        }
    }

    /**
     * 安装App
     */
    fun install(app: DownloadApp) {
        // Packages of type aab are refused with a toast before any file path is looked up.
        if ("aab" == app.type) {
            Toast.makeText(
                context,
                "安装失败，暂不支持该类型的游戏安装",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val filePath = Downloader.with(context).getFilePath(app)
        // A path with any other extension matches no branch and nothing happens.
        if (filePath.endsWith(".apk")) {
            ApkInstaller.install(filePath, context)
        } else if (filePath.endsWith(".xapk")) {
            installXapk(app)
        } else if (filePath.endsWith(".apks")) {
            installXapk(app)
        }

    }

    /**
     * 安装xapk
     */
    private fun installXapk(app: DownloadApp) {

        val filePath: String = Downloader.with(context).getFilePath(app)
        val installActivityIntent = Intent(context, InstallActivity::class.java)
        installActivityIntent.putExtra(InstallActivity.KEY_XAPK_PATH, filePath)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the test
        // compares the exact runtime class, not a subtype.
        if (context.javaClass != Activity::class.java) {
            installActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(installActivityIntent)
    }


}

/*
 * Sends a game download either to an installed app-store package or to the in-app downloader.
 * Three store packages are tried in a fixed order, each with its own minimum version code, and the
 * first one installed is used even if it is too old. A store that is new enough gets the app's
 * details as encrypted JSON through an intent to its download activity. An older store is opened
 * only after the user confirms a dialog. AppCommon.startDownload runs only when no store is
 * installed or an exception is thrown.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper

/**
 * 已安装应用市场时交给应用市场下载，否则直接下载
 */
suspend fun checkAppStoreToStartDownload(context: Context, app: DownloadApp, fragment: Fragment, page: String, isUpdate: Boolean) {
    // Stays false on every store path, so a failed encryption, an oversized payload or a declined
    // dialog ends without any download.
    var startDownloadDirectly = false
    try {
        var appStorePkg = "com.brivitor.appstore"
        var appStorePkgVerCode = 202038
        var appStorePkgInfo = AppUtils.getPackageInfoByPackageName(context, appStorePkg)
        if (appStorePkgInfo == null) {
            appStorePkg = "com.wsh.market"
            appStorePkgVerCode = 300005
            appStorePkgInfo = AppUtils.getPackageInfoByPackageName(context, appStorePkg)
        }
        if (appStorePkgInfo == null) {
            appStorePkg = "com.android.appstore"
            appStorePkgVerCode = 300001
            appStorePkgInfo = AppUtils.getPackageInfoByPackageName(context, appStorePkg)
        }
        if (appStorePkgInfo == null) {
            startDownloadDirectly = true
        } else {
            // Example: if the first package is installed with version code 202037, that is below
            // 202038, so the dialog path runs and the later packages are never checked.
            if (appStorePkgInfo.versionCode >= appStorePkgVerCode) {
                val jsonStrForWsh = app.toAppStoreJsonString()
                val encryptStr = AESUtils.encrypt("<app-store-aes-key>", jsonStrForWsh)
                if (encryptStr == null) {
                    ToastHelper.show("启动应用市场失败，建议手动打开")
                    return
                }
                // The limit is 200 * 1024 = 204800 characters of encrypted text.
                if (encryptStr.length > 200 * 1024) {
                    //大于200k 时提示失败
                    ToastHelper.show("启动应用市场失败，建议手动打开")
                    return
                }
                val launcherComponentName = ComponentName(appStorePkg, "com.brivitor.appstore.view.download.DownloadManagerActivity")
                val launchIntent = Intent()
                launchIntent.component = launcherComponentName
                launchIntent.putExtra("boosterPackage", context.packageName)
                launchIntent.putExtra("gameDetail", encryptStr)
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.applicationContext.startActivity(launchIntent)
            } else {
                //二次确认
                val isManuallyOpenAppStore = CommonDialog.showOpenToAppStoreDownloadTipDialog(context)
                if (isManuallyOpenAppStore) {
                    val intent = context.packageManager.getLaunchIntentForPackage(appStorePkg)
                    intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.applicationContext.startActivity(intent)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        startDownloadDirectly = true
    }
    if (startDownloadDirectly) {
        AppCommon.startDownload(app, context, fragment, page, isUpdate)
    }
}

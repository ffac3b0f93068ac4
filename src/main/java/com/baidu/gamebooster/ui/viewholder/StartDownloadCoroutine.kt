/*
 * Runs the pre-download gates in a fixed order: network, maximum task count, mobile-data warning,
 * free space and download confirmation. A dialog that returns false stops the whole attempt. Only
 * when every gate passes is the app saved to the repository, the download started, an upgrade or
 * download event recorded, and the installer dialog shown. Any exception is printed and not
 * rethrown, so the caller gets no signal of failure.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.Utils
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.ui.dlg.CommonDialog

suspend fun startDownloadCoroutine(context: Context, downloadApp: DownloadApp, update: Boolean, page: String, fragment: Fragment) {
    try {
        // With no network this returns silently, without showing any dialog.
        if(!AppCommon.isNetworkConnected(context)) return
        //已达到最大下载任务数
        if(BoosterEngine.isMaxDownloadCount()) {
            CommonDialog.showDownloadMaxDialog(context)
            return
        }
        //弹出 是否继续下载 对话框
        if(NetworkUtils.isMobileConnected(context)) {
            if(!CommonDialog.showMobileDownloadWarningDialog(context)) {
                return
            }
        }
        val space = BoosterEngine.getExternalStorageFreeSpace()
        // Requires 20% headroom over the app size. For a 500 MB app, 600 MB must be free; with 550
        // MB free the dialog shows the formatted free space, and the user may still continue.
        if (space < downloadApp.byteSize * 1.2f) {
            val spaceStr = Utils.formatMBAndGB(space)
            if(!CommonDialog.showMobileAvailableSpace(context, spaceStr)) {
                return
            }
        }
        //状态为 -2 时不弹出下载确认对话框
        if (BoosterEngine.getDownloadAppStatus(downloadApp).toInt() != -2) {
            if(!CommonDialog.showDownloadDialog(context, downloadApp)) {
                return
            }
        }
        // 保存到数据库，然后开始真正下载。
        BoosterEngine.boosterAppRepository.saveAppToDB(downloadApp)
        BoosterEngine.startDownload(downloadApp)
        //升级或下载的统计
        if(update) {
            // A null packageName throws here after the download has already started. The catch
            // then absorbs it, so the stats call and the installer dialog are skipped.
            AppStat.eventAppUpgrade(context, downloadApp.packageName!!, page)
        } else {
            AppStat.eventAppDownload(context, downloadApp.packageName!!, page)
        }
        CommonDialog.showGoogleInstallerDialog(context, fragment)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

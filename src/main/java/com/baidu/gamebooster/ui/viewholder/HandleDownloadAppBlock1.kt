/*
 * Applies a download-or-update state to an item's action button: isHasUpdate picks the label, and
 * a click passes the app and the same flag to AppCommon.checkAppStoreToStartDownload.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class HandleDownloadAppBlock1(private val isHasUpdate: Boolean, private val appItemView: AppItemView, private val baseApp: DownloadApp, private val context: Activity, private val fragment: Fragment, private val page: String) : () -> Unit? {

    override fun invoke(): Unit? {
        if (isHasUpdate) {
            appItemView.setBtnStatusStyle("更新", 0)
        } else {
            appItemView.setBtnStatusStyle("下载", 0)
        }
        // When btnTv is null, no listener is attached and invoke returns null.
        return appItemView.btnTv?.setOnClickListener {
            AppCommon.checkAppStoreToStartDownload(baseApp, context, fragment, page, isHasUpdate)
        }
    }

}

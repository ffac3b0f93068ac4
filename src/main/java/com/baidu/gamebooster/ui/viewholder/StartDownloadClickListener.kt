/*
 * Click listener that hands its app, activity, fragment, page and update flag to
 * AppCommon.startDownload. It keeps no state beyond these constructor values.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

/**
 * @description:开始下载点击事件
 */
class StartDownloadClickListener(
    private val baseApp: DownloadApp,
    private val activity: Activity,
    private val fragment: Fragment,
    private val page: String,
    private val isHasUpdate: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        AppCommon.startDownload(baseApp, activity, fragment, page, isHasUpdate)
    }
}

/*
 * Starts a download on tap by handing its stored app, activity, fragment, page and update flag to
 * AppCommon.startDownload.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class HandleDownloadAppClick9(private val baseApp: DownloadApp, private val context: Activity, private val fragment: Fragment, private val page: String, private val isHasUpdate: Boolean) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppCommon.startDownload(baseApp, context, fragment, page, isHasUpdate)
    }
}

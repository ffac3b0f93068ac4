/*
 * On click, launches a coroutine that asks appItemView to confirm deletion. It then deletes the
 * download through AppCommon and resets the item's progress button to zero. Exceptions are
 * printed.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import kotlinx.coroutines.launch

/**
 * @description:删除下载点击事件
 */
class DelDownloadClickListener(
    private val fragment: Fragment,
    private val appItemView: AppItemView,
    private val activity: Activity,
    private val baseApp: DownloadApp,
    private val page: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The fragment's lifecycleScope lets the suspending confirmation wait without blocking the
        // click.
        fragment.lifecycleScope.launch {
            try {
                // A false answer leaves the task and progress untouched.
                if (!appItemView.showDelDownloadTask()) {
                    return@launch
                }
                AppCommon.delDownload(activity, baseApp, page)
                appItemView.btn?.setProgress(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

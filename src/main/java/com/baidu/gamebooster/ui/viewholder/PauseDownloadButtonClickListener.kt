/*
 * Click listener that asks BoosterEngine to pause the download of its app. The clicked view is not
 * used.
 */
package com.baidu.gamebooster.ui.viewholder

import android.view.View
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

/**
 * @description:点击事件:暂停下载
 */
class PauseDownloadButtonClickListener(private val baseApp: DownloadApp) : View.OnClickListener {
    override fun onClick(v: View?) {
        BoosterEngine.pauseDownload(baseApp)
    }

}

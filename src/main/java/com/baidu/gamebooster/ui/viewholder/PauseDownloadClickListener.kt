/*
 * Click listener that pauses the download of the app it was built with through BoosterEngine,
 * whatever view was clicked.
 */
package com.baidu.gamebooster.ui.viewholder

import android.view.View
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

/**
 * @description:暂停文件下载事件
 */
class PauseDownloadClickListener(
    private val baseApp: DownloadApp
) : View.OnClickListener {
    override fun onClick(view: View?) {
        BoosterEngine.pauseDownload(baseApp)
    }
}

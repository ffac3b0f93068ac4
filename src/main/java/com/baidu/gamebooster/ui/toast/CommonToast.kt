/*
 * Shows long-duration toasts for common app states: login required, video ad reward, daily video
 * limit reached, ad loading and download error. Each helper passes its fixed message to show.
 */
package com.baidu.gamebooster.ui.toast

import android.content.Context
import android.widget.Toast

object CommonToast {

    /**
     * The Toast is returned so a caller can cancel it before it times out.
     */
    fun show(context: Context, msg: String): Toast {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.show()

        return toast
    }

    fun showNotLogin(context: Context) {
        show(context, "请先登录")
    }

    fun showVideoAdSuccess(context: Context) {
        show(context, "观看视频+1")
    }

    fun showVideoAdFull(context: Context) {
        show(context, "今日视频已看完，明天再来吧")
    }

    fun showVideoAdLoading(context: Context) {
        show(context, "视频加载中，请稍等")
    }

    fun showDownloadError(context: Context) {
        show(context, "未知错误，下载暂停")
    }

}

/*
 * Shares content through ShareSDK from a singleton that is created on first use, and reports each
 * outcome as a short toast.
 */
package com.baidu.gamebooster.share

import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK

import com.baidu.gamebooster.BoosterApp

import java.util.HashMap

class ShareManager private constructor() {

    companion object {
        private var instance: ShareManager? = null

        /**
         * Builds the instance on the first call and returns that same one afterwards, so the
         * result is never null despite the nullable type.
         */
        fun getInstance(): ShareManager? {
            if (null == instance) {
                instance = ShareManager()
            }
            return instance
        }
    }

    /**
     * Shares to the platform named by its NAME; the platform's result is shown as a toast.
     */
    fun shareToPlatform(platformName: String, shareParams: Platform.ShareParams?) {
        // An unknown platform name returns quietly, with no share and no toast.
        val platform = ShareSDK.getPlatform(platformName) ?: return
        // The listener is set before share starts, so it is in place when the platform reports
        // complete, error or cancel.
        platform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
                // Uses the application context, which stays valid even if the screen that started
                // the share has closed.
                Toast.makeText(BoosterApp.getContext(), "分享成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(platform: Platform?, action: Int, error: Throwable?) {
                Toast.makeText(BoosterApp.getContext(), "分享失败", Toast.LENGTH_SHORT).show()
            }

            override fun onCancel(platform: Platform?, action: Int) {
                Toast.makeText(BoosterApp.getContext(), "取消分享", Toast.LENGTH_SHORT).show()
            }
        })
        platform.share(shareParams)
    }
}

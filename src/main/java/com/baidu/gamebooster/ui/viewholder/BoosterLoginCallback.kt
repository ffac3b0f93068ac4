/*
 * Resumes a boost request after the SDK login flow finishes, taking the pending app, flags,
 * context and page from the BoosterClickListener it wraps.
 */
package com.baidu.gamebooster.ui.viewholder

import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.helper.UserIdCardHelper
import com.brivitor.sdk.LoginBriviTorCallback
import com.brivitor.sdk.user.bean.LoginErrorBean
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BoosterLoginCallback(private val listener: BoosterClickListener) : LoginBriviTorCallback {

    override fun onComplete() {
        listener.fragment.lifecycleScope.launch {
            try {
                // await follows at once, so the id-card lookup finishes before the button is
                // disabled and the boost starts; the returned 1 is never read.
                val flag = async {
                    val context = listener.fragment.requireContext()
                    UserIdCardHelper.findIdCardInfo(context)
                    1
                }
                flag.await()
                listener.appItemView.btnTv?.isClickable = false
                AppCommon.handleBoosterCore(listener.app, listener.isBoosting, listener.isCurrentAppBoosting, listener.context, listener.fragment, listener.page)
                listener.appItemView.btnTv?.isClickable = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A login error starts no boost.
     */
    override fun onError(errorBean: LoginErrorBean?) {

    }
}

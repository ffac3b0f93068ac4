/*
 * Handles clicks on an app item's boost button. A user who is not logged in, on a device that
 * requires login, goes through the SDK login flow first. Otherwise the boost runs at once in the
 * fragment's lifecycle scope through AppCommon.handleBoosterCore.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.launch

class BoosterClickListener(val fragment: Fragment, val appItemView: AppItemView, val app: BaseApp, val isBoosting: Boolean, val isCurrentAppBoosting: Boolean, val context: Activity, val page: String) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (BriviTorSdk.getInstance().isUserNotLogin && BriviTorSdk.getInstance().thisDeviceNeedLogin()) {
            // The callback keeps this listener and repeats the same boost work once login
            // completes.
            BriviTorSdk.getInstance().login(fragment.activity, BoosterLoginCallback(this))
        } else {
            fragment.lifecycleScope.launch {
                try {
                    appItemView.btnTv?.isClickable = false
                    AppCommon.handleBoosterCore(app, isBoosting, isCurrentAppBoosting, context, fragment, page)
                    appItemView.btnTv?.isClickable = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

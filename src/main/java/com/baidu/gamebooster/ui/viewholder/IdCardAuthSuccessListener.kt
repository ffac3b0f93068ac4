/*
 * Resumes boosting once identity-card verification succeeds by passing the app, both boosting
 * flags, the activity, the fragment and the page given at construction to
 * AppCommon.handleBoosterCore.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.ui.dlg.UserIdCardDialogManager
import kotlinx.coroutines.launch

class IdCardAuthSuccessListener(
    private val fragment: Fragment,
    private val app: BaseApp,
    private val isBoosting: Boolean,
    private val isCurrentAppBoosting: Boolean,
    private val context: Activity,
    private val page: String
) : UserIdCardDialogManager.IdCardSuccessListener {

    override fun successAuth() {
        // Runs in the fragment's lifecycle scope, so the work is cancelled when that lifecycle is
        // destroyed; any exception is only printed.
        fragment.lifecycleScope.launch {
            try {
                AppCommon.handleBoosterCore(
                    app,
                    isBoosting,
                    isCurrentAppBoosting,
                    context,
                    fragment,
                    page
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}

/*
 * Click handler that stops an active boost. It logs the stop event, shows a warning dialog and
 * waits for the user's answer, then tears down the VPN state and finishes the activity. All of
 * this runs in the fragment's lifecycle coroutine scope.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.ui.dlg.CommonDialog
import kotlinx.coroutines.launch

class StopBoostClickListener(private val fragment: BoostDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch {
            try {
                // If appInfo or either of these fields is null, the !! throws here. The catch
                // below prints the error, and nothing is logged or stopped.
                val packageName = fragment.appInfo!!.packageName!!
                val currentLocation = fragment.appInfo!!.currentLocation!!
                AppStat.eventBoosterDetailPageStopBoost(
                    fragment.requireContext(),
                    "page_booster_detail",
                    packageName,
                    currentLocation
                )
                val result =
                    CommonDialog.showStopBoostWarningDialog(fragment.requireContext())
                // A false dialog result returns here, before any teardown step runs.
                if (!result) {
                    return@launch
                }

                fragment.resetDoubleChannelData()

                fragment.handleScreenOff()
                fragment.viewModel.stopVpn()
                G.isBoostAppSuccess = false
                fragment.viewModel.setBoosterApp(null)
                fragment.requireActivity()
                    .finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Handles booster events in the fragment's lifecycle scope. A stop caused by use on another device
 * shows a dialog, resets the global success flag and closes the activity. A normal stop cancels a
 * data fetch that is still running and resets the flag. Null or any other event does nothing.
 */
package com.baidu.gamebooster.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.ui.dlg.CommonDialog
import kotlinx.coroutines.launch

internal class BoostEventObserver<T>(private val fragment: BoostDetailFragment) : Observer<BoosterEvent?> {

    override fun onChanged(value: BoosterEvent?) {
        fragment.lifecycleScope.launch {
            try {
                if (value == BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER) {
                    CommonDialog.showBoostOtherDeviceDialog(fragment.requireContext())
                    G.isBoostAppSuccess = false
                    fragment.requireActivity().finish()
                } else if (value == BoosterEvent.BOOSTER_STOP_OK) {
                    // The null check comes first, and a job that has already finished is left
                    // alone.
                    if (fragment.fetchDataJob != null && fragment.fetchDataJob!!.isActive) {
                        fragment.fetchDataJob?.cancel()
                    }
                    G.isBoostAppSuccess = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

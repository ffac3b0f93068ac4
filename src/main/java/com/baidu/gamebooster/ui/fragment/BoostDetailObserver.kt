/*
 * Reacts to each change by waiting one second in the fragment's lifecycle scope and then checking
 * connectivity. If the network is still down, it clears the boosted app, handles screen-off, stops
 * the VPN, resets the global success flag and finishes the activity.
 */
package com.baidu.gamebooster.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BoostDetailObserver<T>(private val fragment: BoostDetailFragment) : Observer<Unit?> {

    override fun onChanged(value: Unit?) {
        fragment.lifecycleScope.launch {
            try {
                // A connection that comes back within this second skips the whole shutdown.
                delay(1000)
                if (NetworkUtils.isNetworkConnected(fragment.requireContext())) {
                    return@launch
                }
                // The steps run in this order, with finish last, because requireActivity fails
                // once the fragment is detached.
                fragment.viewModel.setBoosterApp(null)
                fragment.handleScreenOff()
                fragment.viewModel.stopVpn()
                G.isBoostAppSuccess = false
                fragment.requireActivity().finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

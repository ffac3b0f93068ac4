/*
 * Reacts to each booster event, null included, by launching a coroutine in the fragment's
 * lifecycle scope that rebinds the rank pages; the event value itself is ignored.
 */
package com.baidu.gamebooster.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import kotlinx.coroutines.launch

class AppBoostObserver<T>(private val fragment: RanksFragment) : Observer<BoosterEvent?> {
    override fun onChanged(event: BoosterEvent?) {
        fragment.lifecycleScope.launch {
            try {
                fragment.refreshRanks()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

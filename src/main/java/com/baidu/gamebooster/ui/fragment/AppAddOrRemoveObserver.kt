/*
 * Reacts to each add-or-remove package notification by launching a coroutine in the fragment's
 * lifecycle scope that rebinds its rank pages, printing any exception.
 */
package com.baidu.gamebooster.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class AppAddOrRemoveObserver<T>(private val fragment: RanksFragment) : Observer<String> {
    override fun onChanged(pkg: String?) {
        fragment.lifecycleScope.launch {
            try {
                fragment.refreshRanks()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Wraps the fragment as a String callback that marks the location as user-changed and then runs
 * changeBoostLocation with the received key on the fragment's lifecycle scope.
 */
package com.baidu.gamebooster.ui.fragment

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class BoostLocationCallback(private val fragment: BoostDetailFragment) : (String) -> Unit {
    override fun invoke(it: String) {
        fragment.isUserChangeBoostLocation = true
        fragment.lifecycleScope.launch {
            fragment.changeBoostLocation(it)
        }
    }
}

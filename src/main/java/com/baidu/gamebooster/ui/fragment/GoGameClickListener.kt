/*
 * Click handler that logs an open-game statistics event in the fragment's lifecycle coroutine
 * scope, then calls the fragment's goGame.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.launch

class GoGameClickListener(private val fragment: BoostDetailFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch {
            AppStat.eventCommonStatInfo(
                fragment.requireContext(),
                "page_booster_detail",
                "event_booster_detail_click_open_game"
            )
        }
        // This runs without waiting for the logging coroutine to complete.
        fragment.goGame()
    }
}

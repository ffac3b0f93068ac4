/*
 * Runs a countdown in a suspending loop, using a counter shared through Ref.IntRef and the
 * fragment's isOpenGameRecurrence flag. The loop checks the flag after each tick, so clearing it
 * ends the loop before the next one-second wait.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.base.AppStat
import com.baidu.ybb.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Counts down once per second and opens the game when the countdown reaches zero.
 */
internal class OpenGameCountdown(private val fragment: BoostDetailFragment, private val countdown: Ref.IntRef) {

    suspend fun execute() {
        try {
            // If the flag is not set when this is called, nothing happens.
            if (!fragment.isOpenGameRecurrence) {
                return
            }
            delay(1000)
            while (true) {
                // For example, a start of 3 shows 2 and then 1. At 0 it hides the layout, opens
                // the game and ends, because the flag has been cleared. A start of 0 or less never
                // hits zero, so the loop runs until the flag is cleared elsewhere.
                countdown.element--
                if (countdown.element == 0) {
                    fragment.isOpenGameRecurrence = false
                    fragment.openGameLayout.visibility = View.GONE
                    fragment.openGameIma.clearAnimation()
                    // In the background the countdown still stops, but no stat is sent and the
                    // game is not opened.
                    if (!fragment.isBackground(fragment.requireContext())) {
                        // The stat goes out in its own coroutine, so goGame runs without waiting
                        // for it.
                        fragment.lifecycleScope.launch {
                            AppStat.eventCommonStatInfo(
                                fragment.requireContext(),
                                "page_booster_detail",
                                "event_booster_detail_auto_open_game"
                            )
                        }
                        fragment.goGame()
                    }
                } else {
                    fragment.openGameTxt.text =
                        fragment.activity?.getString(R.string.boost_open_game_txt, countdown.element)
                }
                if (!fragment.isOpenGameRecurrence) {
                    return
                }
                delay(1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

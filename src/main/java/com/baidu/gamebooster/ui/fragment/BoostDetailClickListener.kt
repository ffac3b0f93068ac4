/*
 * Handles a click on the boost detail screen, but only when the fragment has app info. It saves
 * the current location label, then waits in the fragment's lifecycle coroutine for the user's
 * answer to the warning dialog. Only a yes opens the bottom dialog, listing the app's locations
 * and passing a callback bound to the same fragment.
 */
package com.baidu.gamebooster.ui.fragment

import android.app.Activity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.dlg.BoosterLocationDialogManager
import com.baidu.gamebooster.ui.dlg.CommonDialog
import kotlinx.coroutines.launch

/**
 * Asks the user to confirm a route change, then shows the location picker for the current app.
 */
internal class BoostDetailClickListener(private val fragment: BoostDetailFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (fragment.appInfo != null) {
            fragment.lifecycleScope.launch {
                try {
                    // This is read before any dialog opens, so it keeps the label as it was before
                    // the user picks a new location.
                    fragment.beforeChangeBoostLocationName = fragment.boostLocationName.text.toString()
                    // This suspends until the user answers, and an answer of false changes
                    // nothing.
                    val isContinue = CommonDialog.showChangeBoostRoutesWarningDialog(fragment.requireContext())
                    if (isContinue) {
                        BoosterLocationDialogManager.showBottomDialog(
                            fragment.context as Activity, 
                            BoosterEngine.boosterAppRepository.getLocations(fragment.appInfo!!.locations!!), 
                            fragment.appInfo!!, 
                            BoostLocationCallback(fragment)
                        )
                    }
                } catch (e: Exception) {
                    // Any failure, such as a null locations list reaching !!, is only printed, and
                    // the click then has no effect.
                    e.printStackTrace()
                }
            }
        }
    }
}

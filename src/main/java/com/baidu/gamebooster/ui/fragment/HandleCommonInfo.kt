/*
 * Fills the boost detail header from appInfo, sets the back button to finish the activity, and
 * resets the delay, loss and improvement texts to "0".
 */
package com.baidu.gamebooster.ui.fragment

suspend fun BoostDetailFragment.handleCommonInfo() {
    if (appInfo == null) {
        boostLocationName.text = ""
        boostName.text = ""
    } else {

        boostLocationName.text =
            viewModel.getLocationByKey(appInfo!!.currentLocation!!)?.name
        boostName.text = appInfo!!.name
    }
    boostBack.setOnClickListener {
        requireActivity().finish()
    }

    boostDelay.text = "0"
    boostLoss.text = "0"
    boostImprove.text = "0"
}

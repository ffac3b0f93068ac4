/*
 * Starts the VPN only while the fragment has a context. It then clears isUserChangeBoostLocation,
 * even if starting throws.
 */
package com.baidu.gamebooster.ui.fragment

suspend fun startVpnAttempt(fragment: BoostDetailFragment) {
    try {
        val context = fragment.context
        if (context != null) {
            fragment.startVPN()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    fragment.isUserChangeBoostLocation = false
}

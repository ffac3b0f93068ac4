/*
 * Calls startVPN, printing and swallowing any Exception it throws so that the caller carries on.
 */
package com.baidu.gamebooster.ui.fragment

suspend fun BoostDetailFragment.startVpnSafely() {
    try {
        startVPN()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

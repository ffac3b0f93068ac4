/*
 * Forwards every broadcast it gets to BoosterEngine.networkChangeEvent as a bare Unit signal, so
 * observers learn only that something changed.
 */
package com.baidu.gamebooster.boosterengine.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.baidu.gamebooster.boosterengine.BoosterEngine

/**
 * 广播接收者
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BoosterEngine.networkChangeEvent.postValue(Unit)
    }

    companion object {
        /**
         * Connectivity change action, exposed for registration; onReceive itself never checks the
         * intent's action.
         */
        const val ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
    }
}

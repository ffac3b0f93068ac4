/*
 * Lets bound clients ask for the current booster app's package name and whether the VPN is
 * running. Each bind returns a new binder that answers both questions from BoosterEngine.
 */
package com.baidu.gamebooster.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.YBBLinkageAidlInterface

class BoosterAppService : Service() {
    override fun onBind(intent: Intent): IBinder {
        return MyBinder()
    }

    private inner class MyBinder : YBBLinkageAidlInterface.Stub() {
        override fun getCurrentBoosterAPP(): String {
            // Returns an empty string, not null, when there is no current booster app.
            return BoosterEngine.boosterAppRepository.getCurrentBoosterAppWithNoLock()?.packageName
                ?: ""
        }

        override fun isCurrentTimeHasBoosterApp(): Boolean {
            return BoosterEngine.isVpnRunning()
        }
    }
}

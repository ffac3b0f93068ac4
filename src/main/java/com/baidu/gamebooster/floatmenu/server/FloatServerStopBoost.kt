/*
 * Stops an active boost by stopping the VPN, clearing the success flag, the boosting flag and the
 * current app, and finishing the booster activity. It may then relaunch this app, and it shows a
 * login-required toast.
 */
package com.baidu.gamebooster.floatmenu.server

import android.widget.Toast
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine

suspend fun stopBoost(server: FloatServer) {

    if (server.isBoostingApp) {
        BoosterEngine.stopVpn()
        G.isBoostAppSuccess = false
        server.isBoostingApp = false
        BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
        BoosterActivity.finish()
    }
    // The relaunch runs whether or not a boost was active.
    if (G.isSystemForceKilledRestore() || !G.isMainActivityInit()) {
        val resolveIntent = server.packageManager.getLaunchIntentForPackage(server.packageName)
        if (resolveIntent != null) {
            server.startActivity(resolveIntent)
        }
    }

    Toast.makeText(server, "请先登录账号再开启加速", Toast.LENGTH_SHORT).show()
}

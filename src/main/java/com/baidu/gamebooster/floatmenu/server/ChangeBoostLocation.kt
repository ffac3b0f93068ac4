/*
 * Switches the boost line for the app currently being boosted. When a new, non-empty location is
 * chosen, it marks the change on the FloatServer and saves the app with that location. It then
 * closes the booster activity, stops the VPN and waits for the activity to end. Finally it
 * restarts the VPN and logs the old and new line names. Choosing the line already in use only
 * closes the location picker.
 */
package com.baidu.gamebooster.floatmenu.server

import android.text.TextUtils
import android.widget.Toast
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import kotlinx.coroutines.delay

internal suspend fun FloatServer.changeBoostLocation(
    locationKey: String, item: Any,
    beforeChangeBoostLocationName: String
) {
    try {
        // Ends with no change when no app is being boosted.
        val app: BaseApp = BoosterEngine.boosterAppRepository.getCurrentBoosterApp() ?: return
        if (!TextUtils.isEmpty(locationKey) && locationKey != app.currentLocation) {
            isUserChangeBoostLocation = true
            changeBoostLocationAppInfo = app
            removeLocationView()
            Toast.makeText(this@changeBoostLocation, "正在切换线路中", Toast.LENGTH_SHORT).show()
            locationName.text = (item as BoosterConfig.Location).name
            app.currentLocation = locationKey
            // The new location is saved and set as current before the VPN stops, so startVpn(app)
            // below restarts on the chosen line.
            BoosterEngine.boosterAppRepository.saveAppToDB(app)
            BoosterEngine.boosterAppRepository.setCurrentBoosterApp(app)
            BoosterActivity.finish()
            BoosterEngine.stopVpn()
            // These flags are reset before the wait, so other code sees the app as not boosted
            // until startVpn runs.
            isBoostingApp = false
            G.isBoostAppSuccess = false

            // wait until the booster activity is gone before restarting the VPN
            while (BoosterActivity.isRunning()) {
                delay(100)
            }
            startVpn(app)
            AppStat.remoteLogEventForChangeBoostLocation(
                this@changeBoostLocation,
                beforeChangeBoostLocationName,
                locationName.text.toString()
            )
        } else if (locationKey == app.currentLocation) {
            // Picking the line already in use only closes the picker, with no restart.
            removeLocationView()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

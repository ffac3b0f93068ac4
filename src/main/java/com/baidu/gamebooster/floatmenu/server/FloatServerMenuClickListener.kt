/*
 * Handles a tap on the float menu's server entry by closing the menu and either stopping the boost
 * or opening a location grid. When boosting is allowed, a main-thread coroutine picks the app to
 * show locations for: the current booster app first, then an installed app or an H5 app found by
 * the last boosted package name. That app's locations fill a MenuAdapter, which marks its current
 * location by name.
 */
package com.baidu.gamebooster.floatmenu.server

import android.text.TextUtils
import android.view.View
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.floatmenu.adapter.MenuAdapter
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FloatServerMenuClickListener : View.OnClickListener {
    private var server : FloatServer;

    constructor(server : FloatServer){
        this.server = server
    }

    /**
     * The menu view is removed first, so every path below, including the early returns, leaves it
     * closed.
     */
    override fun onClick(v: View) {
        // 关闭浮标
        server.removeMenuView()

        // 判断登录状态
        if(BriviTorSdk.getInstance().isUserNotLogin && BriviTorSdk.getInstance().thisDeviceNeedLogin()) {
            // When the user is not logged in and this device requires login, boosting is stopped
            // in a main-thread coroutine and no location grid is shown.
            CoroutineScope(Dispatchers.Main).launch {
                stopBoost(server)
            }
            return
        }
        // 0x99 is 153 of 255, so the location layout background is drawn about 60% opaque.
        server.locationParentLayout.background.alpha = 0x99
        CoroutineScope(Dispatchers.Main).launch {
            try {
                var currentBoosterApp = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()
                if (currentBoosterApp != null) {
                    // A null locations or currentLocation throws here, and the catch below prints
                    // it, so no view is added.
                    var locations = BoosterEngine.boosterAppRepository.getLocations(currentBoosterApp.locations!!)
                    var location = BoosterEngine.boosterAppRepository.getLocationByKey(currentBoosterApp.currentLocation!!)
                    server.gridLocation.adapter= MenuAdapter(ArrayList(locations), server, location?.name)
                    server.addLocationView()
                }else {
                    var vpnPackageName = server.getLastBoostPackageName()
                    // A null or empty last-boosted package name ends the coroutine without showing
                    // a location view.
                    if (TextUtils.isEmpty(vpnPackageName)) { return@launch }

                    var installedApp = BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(vpnPackageName!!)
                    if (installedApp != null) {
                        var locations = BoosterEngine.boosterAppRepository.getLocations(installedApp.locations!!)
                        var location = BoosterEngine.boosterAppRepository.getLocationByKey(installedApp.currentLocation!!)
                        server.gridLocation.adapter= MenuAdapter(ArrayList(locations), server, location?.name)
                        server.addLocationView()
                        return@launch
                    }

                    // Reached only when no installed app matches, and if this lookup also finds
                    // nothing, no view is shown.
                    var h5App = BoosterEngine.boosterAppRepository.getH5AppByKey(vpnPackageName!!)
                    if (h5App != null) {
                        var locations = BoosterEngine.boosterAppRepository.getLocations(h5App.locations!!)
                        var location = BoosterEngine.boosterAppRepository.getLocationByKey(h5App.currentLocation!!)
                        server.gridLocation.adapter= MenuAdapter(ArrayList(locations), server, location?.name)
                        server.addLocationView()
                        return@launch
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

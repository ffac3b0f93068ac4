/*
 * Applies a location picked from the floating list, either through the server's live switch or by
 * writing it to the stored app record. Past the first checks, all work runs in Main-dispatcher
 * coroutines, so onItemClick returns before the switch or save finishes.
 */
package com.baidu.gamebooster.floatmenu.server

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles a pick from the location list: with the VPN running the switch goes to
 * changeBoostLocation, otherwise only the saved location of the last boosted app changes.
 */
internal class FloatServerLocationItemClickListener (val server: FloatServer) : AdapterView.OnItemClickListener{

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

        // Read at click time, so changeBoostLocation gets the boost button text as it was when the
        // item was picked.
        val boostTextStr = server.boost.text.toString()
        val item  = parent.adapter.getItem(position)
        val isVpnRunning = BoosterEngine.isVpnRunning()
        if (isVpnRunning) {

            // Items that are not a Location are ignored in both branches.
            if (item is BoosterConfig.Location) {
                val newLocationKey = item.key
                CoroutineScope(Dispatchers.Main).launch { server.changeBoostLocation(newLocationKey!!, item, boostTextStr) }
            }
        } else {
            val lastPackageName = server.getLastBoostPackageName()
            // A null or empty last package name means there is no app to update, so the pick does
            // nothing.
            if (!TextUtils.isEmpty(lastPackageName)) {
                if (item is BoosterConfig.Location) {
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val boosterApp = BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(
                                    lastPackageName!!
                            )
                            // The package name is looked up as an installed app first, then as an
                            // H5 app key; if neither exists, the coroutine returns and the label
                            // is left untouched.
                            if (boosterApp != null) {
                                server.removeLocationView()
                                // Both names are read back from the label, so the logged change is
                                // the text the user actually saw.
                                val oldLoc = server.locationName.text.toString()
                                server.locationName.text = item.name
                                val newLoc =  server.locationName.text.toString()
                                boosterApp.currentLocation = item.key
                                BoosterEngine.boosterAppRepository.saveAppToDB(boosterApp)
                                AppStat.remoteLogEventForChangeBoostLocation(server, oldLoc, newLoc)
                            } else {
                                val h5App =
                                    BoosterEngine.boosterAppRepository.getH5AppByKey(lastPackageName)
                                        ?: return@launch
                                server.removeLocationView()
                                val oldLoc = server.locationName.text.toString()
                                server.locationName.text = item.name
                                val newLoc = server.locationName.text.toString()
                                h5App.currentLocation = item.key
                                BoosterEngine.boosterAppRepository.saveAppToDB(h5App)
                                AppStat.remoteLogEventForChangeBoostLocation(server, oldLoc, newLoc)

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

}

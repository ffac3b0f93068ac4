/*
 * Handles the floating menu's back-to-app button. It logs the click in the background, brings the
 * app's own launch activity forward when one exists, and closes the menu.
 */
package com.baidu.gamebooster.floatmenu.server

import android.view.View
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FloatServerBackAppClickListener (val server: FloatServer) : View.OnClickListener{

    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AppStat.eventCommonStatInfo(server, "page_float_window", "event_click_float_back_app")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This is null when the package has no launcher entry; then no activity starts, but the
        // menu still closes.
        val intent = server.packageManager.getLaunchIntentForPackage(server.packageName)
        if (intent != null) {
            server.startActivity(intent)
        }
        server.removeMenuView()
    }
}

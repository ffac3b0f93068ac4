/*
 * Turns the floating ball off when its close button is tapped: records a click event off the main
 * thread, removes the menu and ball windows from the service, saves the off state and shows a
 * toast.
 */
package com.baidu.gamebooster.floatmenu.server

import android.content.Context
import android.view.View
import android.widget.Toast
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BallCloseClickListener(private val server: FloatServer) : View.OnClickListener {
    override fun onClick(v: View) {
        // The stat call runs on the IO dispatcher so the click handler does not wait on it; any
        // exception it throws is only printed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AppStat.eventCommonStatInfo(server, "page_float_window", "event_click_float_hide")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        server.removeMenuView()
        server.removeWindowView()
        // Saves isBallOpen as false together with the current time in milliseconds under
        // openDialogDate, in the "float" preferences, applied asynchronously.
        val sp = server.getSharedPreferences("float", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("isBallOpen", false)
        editor.putLong("openDialogDate", System.currentTimeMillis())
        editor.apply()
        Toast.makeText(server, "已关闭悬浮球功能", Toast.LENGTH_SHORT).show()
    }
}

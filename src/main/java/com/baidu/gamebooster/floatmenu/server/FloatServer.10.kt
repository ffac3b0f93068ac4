package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.R

class FloatServer : Service() {

    private lateinit var mWindowManager: WindowManager
    private var hasAdded: Boolean = false
    private var isFloatBallMoving: Boolean = false

    private lateinit var mWindowView: View
    private lateinit var iconBall: ImageView
    private lateinit var gameName: TextView
    lateinit var locationName: TextView
    private lateinit var delayImg: ImageView
    private lateinit var delay: TextView

    lateinit var icon: View
    lateinit var iconDelay: TextView

    var startingVpn: Boolean = false

    suspend fun handleFetchData() {
        val boosterInfo = BoosterEngine.fetchBoosterInfo()
        // Stored timestamp under "floatHide"; 0 when never written, so the 10 second idle check
        // passes at once.
        val remove = getFloatHide()
        // While the VPN is starting, everything shows gray with zero latency whatever was fetched,
        // and the hasAdded check is skipped; name and location are still refreshed below.
        if (startingVpn) {
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
            delay.setTextColor(Color.GRAY)
            delay.text = "0ms"

            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
            iconDelay.text = "0"
        } else {
            delay.text = boosterInfo.latency.toString() + "ms"
            iconDelay.text = boosterInfo.latency.toString()

            // Nothing more to update while the float window is not shown
            if (!hasAdded) return

            // After 10 seconds without interaction the idle ball fades to half visibility
            if (System.currentTimeMillis() - remove >= 10 * 1000) {
                // A moving ball stays fully opaque and colored even after the idle timeout.
                if (!isFloatBallMoving) {
                    icon.alpha = 0.5f
                    // Parses the text set from latency a few lines up, so that text must stay a
                    // plain number or toLong will throw.
                    showHalfIcon(iconDelay.text.toString().trim().toLong())
                } else {
                    if (boosterInfo.latency == 0L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                        delay.setTextColor(Color.GRAY)
                    } else if (1L <= boosterInfo.latency && boosterInfo.latency <= 80L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
                        delay.setTextColor(Color.GREEN)
                    } else if (81L <= boosterInfo.latency && boosterInfo.latency <= 150L) {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
                        delay.setTextColor(Color.YELLOW)
                    } else {
                        icon.alpha = 1.0f
                        iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
                        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
                        delay.setTextColor(Color.RED)
                    }
                }
            } else {
                // Latency bands: 0 gray, 1 to 80 green, 81 to 150 yellow, anything else red; for
                // example 120 ms shows yellow.
                if (boosterInfo.latency == 0L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                    delay.setTextColor(Color.GRAY)
                } else if (1L <= boosterInfo.latency && boosterInfo.latency <= 80L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
                    delay.setTextColor(Color.GREEN)
                } else if (81L <= boosterInfo.latency && boosterInfo.latency <= 150L) {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
                    delay.setTextColor(Color.YELLOW)
                } else {
                    icon.alpha = 1.0f
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
                    delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
                    delay.setTextColor(Color.RED)
                }
            }

        }

        val app = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()
        val name = app?.name
        // Names over 5 characters are cut, as "ABCDEFG" becomes "ABCDE..."; null or empty names
        // show a fixed placeholder.
        gameName.text = if (!TextUtils.isEmpty(name)) if (name!!.length > 5) name.substring(0, 5) + "..." else
            name
        else
            "无"

        val appKey = BoosterEngine.boosterAppRepository.getCurrentBoosterApp()?.currentLocation
        // Without a location key the label keeps its previous text; an unknown key sets it to
        // null, which shows empty.
        if (appKey != null) {
            val locationData = BoosterEngine.boosterAppRepository.getLocationByKey(appKey)
            val locationName = locationData?.name
            this@FloatServer.locationName.text = locationName
        }

    }

    private fun getFloatHide(): Long {
        val sharedPreferences = getSharedPreferences("float", Context.MODE_PRIVATE)
        val remove = sharedPreferences.getLong("floatHide", 0L)
        return remove
    }

    private fun removeParentView(view: View) {
        val parent = view.parent
        // Only a FrameLayout parent is detached; a view under any other parent stays attached.
        if (parent is FrameLayout) {
            parent.removeView(view)
        }
    }

    fun removeWindowView() {
        // hasAdded prevents removing a view that is no longer attached, which WindowManager
        // rejects with an exception.
        if (hasAdded) {
            mWindowManager.removeView(mWindowView)
            hasAdded = false
        }
    }

}

package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.widget.ZoomView
import com.baidu.ybb.R
import com.brivitor.sdk.libcommon.sys.DisplayUtil

class FloatServer : Service() {

    private val mParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )

    private lateinit var mWindowManager: WindowManager

    private lateinit var mZoomWebContainer: FrameLayout

    private lateinit var wmZoomWebParams: WindowManager.LayoutParams
    private lateinit var wmWebParams: WindowManager.LayoutParams

    private lateinit var startGameImg: ImageView
    private lateinit var startGame: FrameLayout
    private lateinit var zoomEditComplete: TextView
    lateinit var boost: TextView
    private lateinit var delay: TextView
    private lateinit var locationLayout: ConstraintLayout
    private lateinit var locationNone: TextView

    private var minWebHeight = 0
    private var maxHorWebHeight = 0
    private var maxVerWebHeight = 0
    private var maxWebMoveX = 0
    private var maxWebMoveY = 0
    private var hasZoomViewAdded = false

    private lateinit var mZoomWebWindowView: View
    private lateinit var zoomWeb: View

    private lateinit var zoomView: ZoomView

    private fun addZoomView() {
        if (!hasZoomViewAdded) {
            try {
                // A view can have only one parent, so zoomWeb is detached from any earlier
                // container before being added here.
                removeParentView(zoomWeb)
                zoomWeb.layoutParams = mParams
                mZoomWebContainer.addView(zoomWeb)
                mWindowManager.addView(mZoomWebWindowView, wmZoomWebParams)
                hasZoomViewAdded = true

                // The height limit follows the orientation at the moment the overlay is added.
                val maxZoomHeight = if (isPortrait()) maxVerWebHeight else maxHorWebHeight
                zoomView.setMinZoomHeight(minWebHeight)
                zoomView.setMaxZoomHeight(maxZoomHeight)
                zoomView.setMaxMove(maxWebMoveX, maxWebMoveY)
                zoomView.setZoomSize(wmWebParams.x, wmWebParams.y, wmWebParams.width, wmWebParams.height, mWindowManager.defaultDisplay.width, mWindowManager.defaultDisplay.height)
                val rl = zoomEditComplete.layoutParams as FrameLayout.LayoutParams
                // Centers an 80dp-wide control under the web window, e.g. x=100, width=600,
                // 80dp=240px gives 100+(600-240)/2=280.
                rl.leftMargin = wmWebParams.x + (wmWebParams.width - DisplayUtil.dip2px(applicationContext, 80)) / 2
                // Places the control 72dp above the bottom edge of the web window.
                rl.topMargin = wmWebParams.y + wmWebParams.height - DisplayUtil.dip2px(applicationContext, 72)
                // The margins above change after the window was added, so its layout is pushed
                // again.
                mWindowManager.updateViewLayout(mZoomWebWindowView, wmZoomWebParams)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    // Any failure after the window add removes the overlay and clears the flag, so
                    // a later call starts again from scratch.
                    mWindowManager.removeView(mZoomWebWindowView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                hasZoomViewAdded = false
            }
        }
    }

    var isBoostingApp = false
    var startingVpn = false

    suspend fun updateBoostingAppMenu() {
        if (BoosterEngine.isVpnRunning()){
            try {

                // Without a successful boost, only the delay label is reset and the rest of the
                // menu stays untouched.
                if (!G.isBoostAppSuccess()){
                    delay.text = "0ms"
                    delay.setTextColor(Color.GRAY)
                    return
                }

                locationLayout.visibility = View.VISIBLE
                locationNone.visibility = View.GONE
                // While the VPN is still starting, the start button is greyed out and not
                // clickable; isBoostingApp is left unchanged.
                if (startingVpn) {
                    startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
                    startGame.isClickable = false
                } else {
                    startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game))
                    startGame.isClickable = true
                    boost.text = "停止"
                    boost.isClickable = true
                    boost.setTextColor(resources.getColor(R.color.float_red_text))
                    boost.background = resources.getDrawable(R.drawable.bg_round_red)
                    isBoostingApp = true
                }
                handleFetchData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

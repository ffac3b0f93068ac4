package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.ybb.R

class FloatServer : Service() {
    private lateinit var startGame: FrameLayout
    private lateinit var gameName: TextView
    lateinit var boost: TextView
    lateinit var locationName: TextView
    private lateinit var locationLayout: ConstraintLayout
    private lateinit var locationNone: TextView
    private lateinit var startGameImg: ImageView
    private lateinit var delayImg: ImageView
    private lateinit var delay: TextView
    lateinit var iconDelay: TextView
    lateinit var icon: View
    private var isFloatBallMoving = false
    var startingVpn = false

    // Refreshes the float menu's game, boost and location widgets while no app is boosting
    suspend fun updateNoBoostingAppMenu() {
        
        val packageName = getLastBoostPackageName()
        // 无加速游戏
        if (TextUtils.isEmpty(packageName)) {
            gameName.text = "无"
            boost.text = "启动"
            boost.isClickable = true
            boost.setTextColor(resources.getColor(R.color.float_black_text))
            boost.background = resources.getDrawable(R.drawable.bg_round2)
            
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
            delay.setTextColor(Color.GRAY)
            iconDelay.text = "0"
            delay.text = "0ms"
            
            locationLayout.visibility = View.GONE
            locationNone.visibility = View.VISIBLE
            
            startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
            startGame.isClickable = false
            
            val floatHide = getFloatHide()
            // The ball goes half-hidden only once 10 000 ms have passed since the getFloatHide()
            // time and it is not being dragged. Otherwise it stays fully shown.
            if (System.currentTimeMillis() - floatHide >= 10000L && !isFloatBallMoving) {
                icon.alpha = 0.5f
                // iconDelay was just set to "0", so this parse yields 0. Any non-numeric text
                // there would make toLong() throw.
                showHalfIcon(iconDelay.text.toString().trim().toLong())
            } else {
                icon.alpha = 1.0f
                showAllIcon(iconDelay.text.toString().trim().toLong())
            }
            
            return
        }
        
        var game = getLastBoostGameName()
        // 设置gameName
        if (!TextUtils.isEmpty(game)) {
            // Names longer than five characters are cut, so "ABCDEFG" shows as "ABCDE...".
            if (game!!.length > 5) {
                gameName.text = game.substring(0, 5) + "..."
            } else {
                gameName.text = game
            }
        } else {
            gameName.text = "无"
        }
        // 设置延迟fake图标
        delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
        delay.setTextColor(Color.GRAY)
        iconDelay.text = "0"
        delay.text = "0ms"
        // icon
        val floatHide = getFloatHide()
        if (System.currentTimeMillis() - floatHide >= 10000L && !isFloatBallMoving) {
            icon.alpha = 0.5f
            showHalfIcon(iconDelay.text.toString().trim().toLong())
        } else {
            icon.alpha = 1.0f
            showAllIcon(iconDelay.text.toString().trim().toLong())
        }
        
        // 加速按钮
        if (startingVpn) {
            boost.text = "启动中"
            boost.isClickable = false
            boost.setTextColor(resources.getColor(R.color.float_gray_text))
        } else {
            boost.text = "启动"
            boost.isClickable = true
            boost.setTextColor(resources.getColor(R.color.float_black_text))
        }
        boost.background = resources.getDrawable(R.drawable.bg_round2)
        
        // 开始按钮
        startGameImg.setImageDrawable(resources.getDrawable(R.drawable.start_game_gray))
        startGame.isClickable = false
        
        // 加速地址
        locationLayout.visibility = View.VISIBLE
        locationNone.visibility = View.GONE
        // A null currentLocation or a repository failure lands in the catch, which only logs and
        // leaves locationName unchanged.
        try {
            var location: BoosterConfig.Location?
            val app = BoosterEngine.getBoosterAppRepository().getInstalledAppByPackageName(packageName!!)
            if (app == null) {
                // A package that is not an installed app is looked up as an H5 app instead.
                val h5 = BoosterEngine.getBoosterAppRepository().getH5AppByKey(packageName)
                if (h5 == null) {
                    // Leaving here keeps the location row visible with whatever text it held
                    // before.
                    return
                } else {
                    location = BoosterEngine.getBoosterAppRepository().getLocationByKey(h5.currentLocation!!)
                }
            } else {
                location = BoosterEngine.getBoosterAppRepository().getLocationByKey(app.currentLocation!!)
            }
            locationName.text = location?.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
    }
    
    
    
    private fun getLastBoostGameName(): String? {
        val float = getSharedPreferences("float", Context.MODE_PRIVATE)
        // A missing key returns "", which the caller shows as "无".
        return float.getString("lastBoostGame", "")
    }
    
}

package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.BoostDetailFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

/**
 * The boost screen, opened by runBoosterCore once the game is set as the current booster app.
 */
class BoosterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.status_color).fitsSystemWindows(true).init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Shares the game-detail layout, which supplies main_container for the fragment.
        setContentView(R.layout.activity_game_detail)
        running = this
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, BoostDetailFragment()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (running === this) {
            running = null
        }
    }

    companion object {
        /**
         * The boost screen being shown, until it is destroyed. The float menu closes it when it
         * stops the boost or changes the region, and waits until it is gone.
         */
        private var running: BoosterActivity? = null

        fun isRunning(): Boolean {
            return running != null
        }

        fun finish() {
            running?.finish()
        }
    }
}

/*
 * Hosts AddGameFragment in a screen locked to portrait. The screen reuses the game-detail layout,
 * which supplies main_container.
 */
package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.AddGameFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

/**
 * Lets the user apply for installed games to be supported (AddGameFragment).
 */
class AddGameActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.status_color).fitsSystemWindows(true).init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_game_detail)
        // Skipped when state is restored, because the fragment manager brings back the existing
        // AddGameFragment and a second add would show it twice.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, AddGameFragment()).commit()
        }
    }
}

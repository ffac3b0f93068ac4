/*
 * Portrait-locked launch screen with its own status bar colour. It inflates its layout and hands
 * all content to a fragment placed in main_container.
 */
package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.ui.fragment.SplashFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ImmersionBar.with(this)
            .statusBarColor(R.color.splash_top_color)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_splash)
        val splashFragment = SplashFragment()
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // Only on first creation; after recreation the restored fragment is already attached and
        // the new instance above is discarded.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.main_container, splashFragment).commit()
    }
}

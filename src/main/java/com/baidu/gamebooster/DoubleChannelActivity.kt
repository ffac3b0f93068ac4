/*
 * DoubleChannelActivity is a portrait activity with a styled status bar that only shows a
 * DoubleChannelFragment in main_container.
 */
package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.DoubleChannelFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class DoubleChannelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fitsSystemWindows(true) keeps the layout from drawing under the colored status bar.
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_double_channel)
        // A new untagged fragment is added unless the container's was restored.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.main_container,
            DoubleChannelFragment()
        ).commit()
    }

    /**
     * Adds nothing beyond the default resume handling.
     */
    override fun onResume() {
        super.onResume()
    }
}

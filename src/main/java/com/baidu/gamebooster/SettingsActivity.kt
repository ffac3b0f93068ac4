/*
 * Shows the settings screen: it styles the status bar, inflates the layout and, only on a fresh
 * start, places a new settings fragment into main_container.
 */
package com.baidu.gamebooster

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.ui.fragment.SettingsFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_settings)
        // After recreation the fragment manager restores the existing fragment, so building one
        // here would add a duplicate.
        if (savedInstanceState == null) {
            val settingsFragment = SettingsFragment()
            val fragmentTransaction = this.supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.main_container, settingsFragment).commit()
        }
    }
}

/*
 * Shows the about screen: it colours the status bar, sets the layout, then puts an AboutFragment
 * into main_container.
 */
package com.baidu.gamebooster

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.ui.fragment.AboutFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_about)
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the earlier one, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val aboutFragment = AboutFragment()
            val fragmentTransaction = this.supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.main_container, aboutFragment).commit()
        }
    }
}

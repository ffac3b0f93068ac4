/*
 * BrowserActivity is a portrait activity that hosts a single BrowserFragment in main_container. It
 * hands the launch intent, and every later intent delivered through onNewIntent, to the fragment's
 * onIntent.
 */
package com.baidu.gamebooster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.BrowserFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class BrowserActivity : AppCompatActivity() {
    /**
     * Reuses the fragment restored into the container when there is one, so onNewIntent reaches
     * the instance shown.
     */
    private val browserFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.main_container) as? BrowserFragment ?: BrowserFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_browser)

        // On recreation the framework restores the fragment itself, and the lazy lookup picks that
        // one up instead of adding a second.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, browserFragment)
                .commit()
        }
        browserFragment.onIntent(intent!!)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is not called here, so getIntent keeps returning the launch intent while the
        // fragment receives the new one.
        browserFragment.onIntent(intent!!)
    }

    override fun onResume() {
        super.onResume()
    }
}

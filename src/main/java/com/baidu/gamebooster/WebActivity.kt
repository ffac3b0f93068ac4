/*
 * Portrait screen that shows a web page through a fragment and is opened through go(), which
 * passes the title and url as extras. Back presses go to the fragment first. The activity closes
 * only when the fragment does not consume the press.
 */
package com.baidu.gamebooster

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.ui.fragment.WebFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class WebActivity : AppCompatActivity() {
    private lateinit var webFragment: WebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_web)
        // Reuses the fragment restored after recreation, so that webFragment points at the
        // attached instance that onBackPressed calls. A new fragment is created and added only
        // when none is found.
        val restored = supportFragmentManager.findFragmentById(R.id.main_container) as? WebFragment
        webFragment = restored ?: WebFragment()
        if (restored == null) {
            this.supportFragmentManager.beginTransaction().add(R.id.main_container, webFragment).commit()
        }
    }

    override fun onBackPressed() {
        // The fragment handles back navigation first (e.g. web history)
        if (!webFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        fun go(context: Context, title: String, url: String) {
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                ).putExtra("title", title).putExtra("url", url)
            )
        }
    }
}

/*
 * Hosts the search screen in a portrait-locked activity. It styles the status bar, inflates the
 * layout, and places a new fragment into main_container on first creation. Every activity result
 * is forwarded to BoosterEngine, so results for requests started from this screen reach the
 * engine.
 */
package com.baidu.gamebooster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.fragment.SearchFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_search)
        val searchFragment = SearchFragment()
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // Skipped when saved state exists, because the fragment manager has already restored the
        // earlier fragment; adding another would stack a duplicate, so the instance built above
        // goes unused.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.main_container, searchFragment).commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Log.d("#####", "SearchActivity:fuck")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        BoosterEngine.onMainActivityResult(requestCode, resultCode, data)
    }
}

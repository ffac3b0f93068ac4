/*
 * CategoryActivity hosts a CategoryFragment, either the one restored into the container or a new
 * one whose arguments are the launching intent's extras. On every resume it runs
 * MainActivity.checkCurrentBoosterApp. It passes activity results on to BoosterEngine.
 */
package com.baidu.gamebooster

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.fragment.CategoryFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class CategoryActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, which runs before onNewIntent can be called on this activity.
     */
    private lateinit var categoryFragment: CategoryFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_category)
        val restored = supportFragmentManager.findFragmentById(R.id.main_container) as? CategoryFragment
        // A restored fragment keeps its saved arguments; only a newly created one takes the
        // current intent's extras.
        categoryFragment = restored ?: CategoryFragment().apply { arguments = intent.extras }
        if (restored == null) supportFragmentManager.beginTransaction()
            .add(R.id.main_container, categoryFragment).commit()
    }

    override fun onResume() {
        super.onResume()
        MainActivity.checkCurrentBoosterApp(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Only the arguments are swapped here; nothing in this activity reloads or re-adds the
        // fragment.
        categoryFragment.arguments = intent?.extras
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded regardless of requestCode, after the default handling in
        // super.
        BoosterEngine.onMainActivityResult(requestCode, resultCode, data)
    }
}

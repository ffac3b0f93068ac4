/*
 * Shows a game's detail screen in a portrait activity with a themed status bar. It places one
 * GameDetailFragment in main_container and passes it the extras of the launching intent. On each
 * resume it closes itself if the engine's app cache is empty and asks MainActivity to check the
 * current booster app. Activity results are forwarded to BoosterEngine.
 */
package com.baidu.gamebooster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.fragment.GameDetailFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.launch

class GameDetailActivity : AppCompatActivity() {

    private lateinit var gameDetailFragment: GameDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.status_color).fitsSystemWindows(true).init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_game_detail)
        // After recreation the fragment manager has already restored the fragment, so it is
        // reused; adding a fresh one would stack a second fragment in the container.
        val restored = supportFragmentManager.findFragmentById(R.id.main_container) as? GameDetailFragment
        gameDetailFragment = restored ?: GameDetailFragment()
        if (restored == null) {
            gameDetailFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.main_container, gameDetailFragment).commit()
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            lifecycleScope.launch {
                // finish() only requests closing and the coroutine keeps running, so the check
                // below still runs even when the cache is empty.
                if (BoosterEngine.boosterAppRepository.isCacheEmpty()) {
                    finish()
                }
                MainActivity.checkCurrentBoosterApp(this@GameDetailActivity)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Replaces the fragment's arguments with the new intent's extras; a null intent clears
        // them.
        gameDetailFragment.arguments = intent?.extras
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handed to BoosterEngine as well as to the default handling, which passes
        // them on to fragments.
        BoosterEngine.onMainActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Acts as the startup loading screen: it checks connectivity, runs app initialisation, then pulls
 * engine data off the main thread before opening MainActivity. Two pulls run one after another on
 * Dispatchers.IO, and each is awaited before the next starts. If there is no network, the
 * repository cache is still empty, or any exception is thrown, the same error views appear with a
 * refresh button that reruns the whole sequence. A separate three-second timer hides the startup
 * mask even while loading continues.
 */
package com.baidu.gamebooster

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.ui.toast.CommonToast
import com.baidu.gamebooster.ui.widget.loadingview.AVLoadingIndicatorView
import com.baidu.ybb.BuildConfig
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadActivity : AppCompatActivity() {
    private lateinit var wifiDown: ImageView
    private lateinit var msg: TextView
    private lateinit var refresh: View
    /**
     * Covers the screen at startup; it is hidden after 3000 ms or at once when any error state is
     * shown.
     */
    private lateinit var mask: View
    private lateinit var loadView: AVLoadingIndicatorView
    private lateinit var tvLoad: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ImmersionBar.with(this)
            .statusBarColor(R.color.ybb_main_color_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true).init()
        setContentView(R.layout.activity_load)
        wifiDown = findViewById(R.id.wifi_down)
        msg = findViewById(R.id.msg)
        refresh = findViewById(R.id.refresh)
        mask = findViewById(R.id.mask)
        loadView = findViewById(R.id.av_loading)
        tvLoad = findViewById(R.id.tv_load)
        // Each tap launches a fresh loading attempt; go() first hides the error views, so the
        // button is not visible while an attempt is running.
        refresh.setOnClickListener {
            go()
        }
        go()
        // Runs independently of go(), so the mask disappears after three seconds even if data is
        // still loading; lifecycleScope cancels it if the activity is destroyed first.
        lifecycleScope.launch {
            delay(3000)
            mask.visibility = View.GONE
        }
    }

    private fun go() {
        lifecycleScope.launch {
            try {
                // Resets the error views so a retry starts with them hidden.
                wifiDown.visibility = View.INVISIBLE
                msg.visibility = View.INVISIBLE
                refresh.visibility = View.INVISIBLE

                // Offline path: shows the error state and stops before any initialisation or pull
                // is attempted.
                if (!NetworkUtils.isNetworkConnected(this@LoadActivity)) {
                    wifiDown.visibility = View.VISIBLE
                    msg.visibility = View.VISIBLE
                    refresh.visibility = View.VISIBLE
                    msg.text = "网络异常，无法连接服务器"
                    wifiDown.setImageDrawable(
                        resources.getDrawable(R.drawable.ic_wifi_down)
                    )
                    mask.visibility = View.GONE
                    showLoading(false)
                    CommonToast.show(this@LoadActivity, "没有网络")
                    return@launch
                }
                showLoading(true)
                (applicationContext as BoosterApp).callBriviTorInit()
                (applicationContext as BoosterApp).callInit()

                // Awaited straight away, so this pull finishes before the next one starts; the
                // pulls never overlap.
                val deferred0 = async(Dispatchers.IO) {
                    val cacheVercode = BoosterEngine.getLocalVerCode()
                    // Config cached by an older version is discarded before pulling fresh data
                    if (cacheVercode < BuildConfig.VERSION_CODE) {
                        BoosterEngine.clearAllConfigData()
                        BoosterEngine.setLocalVerCode(BuildConfig.VERSION_CODE)
                    }
                    BoosterEngine.pullAllData()
                    return@async 1
                }
                // Taken after deferred0 has been started, so the logged total spans roughly both
                // pulls.
                val t1 = System.currentTimeMillis()
                if (deferred0.await() == 1) {
                    Log.d("@@@@@@", "LoadActivity done")
                }

                // Starts only after the full data pull has completed.
                val deferred = async(Dispatchers.IO) {
                    val test = G.isTest(this@LoadActivity)
                    val cuid = G.cuid
                    BoosterEngine.pullRedBoosterGame(test, cuid)
                    return@async 1
                }
                if (deferred.await() == 1) {
                    Log.d("@@@@@@", "LoadActivity done")
                }
                val t2 = System.currentTimeMillis()
                Log.d("@@@@@@", "LoadActivity all:${t2 - t1}")
                val repo = BoosterEngine.boosterAppRepository
                // An empty cache after both pulls counts as a failed load, so the error state is
                // shown instead of continuing.
                if (repo.isCacheEmpty()) {
                    wifiDown.visibility = View.VISIBLE
                    msg.visibility = View.VISIBLE
                    refresh.visibility = View.VISIBLE
                    msg.text = "数据加载异常，请刷新重试"
                    wifiDown.setImageDrawable(
                        resources.getDrawable(R.drawable.ic_wifi_down)
                    )
                    mask.visibility = View.GONE
                    showLoading(false)
                    CommonToast.show(this@LoadActivity, "数据加载异常")
                } else {
                    G.init()
                    // finish() removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    startActivity(Intent(this@LoadActivity, MainActivity::class.java))
                    overridePendingTransition(0, 0)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                wifiDown.visibility = View.VISIBLE
                msg.visibility = View.VISIBLE
                refresh.visibility = View.VISIBLE
                msg.text = "数据加载异常，请刷新重试"
                mask.visibility = View.GONE
                showLoading(false)
            }
        }
    }

    /**
     * Disables the exit animation for every finish, including the one called after MainActivity
     * starts.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Keeps the spinner and its label in the same visibility state.
     */
    internal fun showLoading(show: Boolean) {
        if (show) {
            loadView.setVisibility(View.VISIBLE)
            tvLoad.setVisibility(View.VISIBLE)
        } else {
            loadView.setVisibility(View.GONE)
            tvLoad.setVisibility(View.GONE)
        }
    }
}

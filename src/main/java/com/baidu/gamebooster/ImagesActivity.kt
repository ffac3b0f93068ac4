/*
 * Shows an app's screenshots full screen in a swipeable pager, opening at the page given by the
 * caller. The app is loaded from BoosterEngine's repository in a coroutine using the packageName
 * and appType extras. The pager adapter is installed only after that lookup, and it reads its page
 * count and image URLs from the loaded app. Tapping the close button, the background or any image
 * closes the screen without a transition animation.
 */
package com.baidu.gamebooster

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.widget.PinchImageView
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.launch

class ImagesActivity : AppCompatActivity() {

    lateinit var pager: ViewPager

    /**
     * Stays null until the coroutine's lookup returns, and it may still be null afterwards;
     * getCount then reports zero pages.
     */
    var app: BaseApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).statusBarColor(R.color.black).statusBarDarkFont(false).fitsSystemWindows(true).init()

        setContentView(R.layout.activity_images)

        val packageName = intent.getStringExtra("packageName")
        val appType = intent.getStringExtra("appType")
        // Index of the screenshot to open at, defaulting to the first.
        val position = intent.getIntExtra("position", 0)
        pager = findViewById(R.id.images_pager)

        findViewById<View>(R.id.close).setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.images_layout).setOnClickListener {
            finish()
        }

        lifecycleScope.launch {
            // Only the exact string "HostApp" selects the host lookup by key; any other value,
            // including a missing extra, uses the download lookup by package name.
            app = if (appType == "HostApp") {
                BoosterEngine.boosterAppRepository.getHostAppByKey(packageName)
            } else {
                BoosterEngine.boosterAppRepository.getDownloadAppByPackageName(packageName)
            }

            pager.adapter = object : PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = PinchImageView(this@ImagesActivity)
                    var screenshot: String = if (appType == "HostApp") {
                        // The ViewPager only asks for positions below getCount, so the index stays
                        // within the screenshot list.
                        app.run { (app as HostApp).screenshot!![position] }
                    } else {
                        app.run { (app as DownloadApp).screenshot!![position] }
                    }

                    Glide.with(this@ImagesActivity).load(screenshot).into(view)
                    view.setOnClickListener {
                        finish()
                    }
                    container.addView(view)
                    return view

                }

                // Each page's key object is its own PinchImageView, which is what instantiateItem
                // returns.
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as PinchImageView)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {

                    // Safe casts let a missing app, a type that does not match appType or a null
                    // list all count as zero pages, while 3 URLs give 3 pages.
                    val screenshot: List<String>? = if (appType == "HostApp") {
                        app.run { (app as? HostApp)?.screenshot }
                    } else {
                        app.run { (app as? DownloadApp)?.screenshot }
                    }
                    return app.run { if (app != null) screenshot?.size ?: 0 else 0 }
                }

                // Called whenever a page becomes the current one, and it loads that page's image
                // into its view again.
                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    val view = `object` as PinchImageView
                    val screenshot: String = if (appType == "HostApp") {
                        app.run { (app as HostApp).screenshot!![position] }
                    } else {
                        app.run { (app as DownloadApp).screenshot!![position] }
                    }
                    Glide.with(this@ImagesActivity).load(screenshot).into(view)

                }
            }
            // Set after the adapter is installed, so the pager can move to the requested page.
            pager.currentItem = position
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0)
    }
}

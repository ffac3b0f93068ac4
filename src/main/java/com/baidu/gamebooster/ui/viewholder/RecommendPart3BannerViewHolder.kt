/*
 * Fills a RecyclerView row's carousel with banner images and turns each tap into a logged click
 * event followed by an action picked by the banner's type. bindViewState installs a new image
 * adapter and a circle indicator. The adapter loads each image with Glide and attaches a click
 * listener that runs a coroutine in the fragment's lifecycle scope. There, "link" opens a web
 * page, "h5" looks up an H5 app and passes it to AppCommon.handleBoosterCore (logging in first
 * when the SDK requires it), and "app" opens the game detail screen; any other type is only
 * logged.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.helper.UserIdCardHelper
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import com.brivitor.sdk.LoginBriviTorCallback
import com.brivitor.sdk.BriviTorSdk
import com.brivitor.sdk.user.bean.LoginErrorBean
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * context starts activities, fragment supplies the coroutine scope and stat context, and page is
 * the page name sent with each click event.
 */
public class RecommendPart3BannerViewHolder (
    val context: Activity,
    view: View,
    var fragment: Fragment,
    var page: String
) : RecyclerView.ViewHolder(view) {
    private val bannerView: Banner<BoosterConfig.Banner, BannerImageAdapter<BoosterConfig.Banner>> =
        view.findViewById(R.id.banner)

    /**
     * Each call replaces the adapter with one built from this list, so rebinding a recycled holder
     * shows only the new banners.
     */
    public fun bindViewState(banner: List<BoosterConfig.Banner>) {
        bannerView.setAdapter(object : BannerImageAdapter<BoosterConfig.Banner>(banner) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: BoosterConfig.Banner?,
                position: Int,
                size: Int
            ) {
                // A null holder or item leaves that page with no image and no click listener.
                holder ?: return
                data ?: return
                Glide.with(holder.itemView)
                    .load(data.img)
                    .into(holder.imageView)

                // Setting the listener on every bind replaces any listener left on a recycled
                // image view.
                holder.imageView.setOnClickListener() {
                    // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled
                    // when that lifecycle is destroyed.
                    fragment.lifecycleScope.launch() {
                        // String templates turn a null type or action into the text "null" in the
                        // stat parameters.
                        val eventParams = hashMapOf(
                            "type" to "${data.type}",
                            "action" to "${data.action}"
                        )
                        AppStat.eventCommonStatInfo(
                            fragment.requireContext(),
                            page,
                            "event_click_banner_item",
                            eventParams
                        )
                        when (data.type) {
                            "link" -> {
                                // Only jump == 1 opens the page, with an empty title; other values
                                // end after logging.
                                if (data.jump == 1) {
                                    WebActivity.go(context, "", data.action!!)
                                }
                            }
                            "h5" -> {
                                // If no H5 app matches the action key, apply is skipped and the
                                // tap only logs the event.
                                val h5App = BoosterEngine.boosterAppRepository.getH5AppByKey(data.action!!)

                                h5App?.apply {

                                    // Both flags are computed at tap time, before any login, and
                                    // are passed unchanged even if login takes a while.
                                    val isBoosting =
                                        BoosterEngine.isVpnRunning() && BoosterEngine.boosterAppRepository.getCurrentBoosterApp() != null
                                    val isCurrentAppBoosting =
                                        isBoosting && BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == this
                                    // Login is requested only when the user is not logged in and
                                    // the SDK says this device needs login.
                                    if (BriviTorSdk.getInstance().isUserNotLogin && BriviTorSdk.getInstance().thisDeviceNeedLogin()) {
                                        BriviTorSdk.getInstance().login(fragment.activity,
                                            object : LoginBriviTorCallback {
                                                override fun onComplete() {
                                                    fragment.lifecycleScope.launch {
                                                        try {
                                                            // Look up the user's ID card info before boosting
                                                            val job = async {
                                                                UserIdCardHelper.findIdCardInfo(fragment.requireContext())
                                                                1
                                                            }
                                                            job.await()
                                                            AppCommon.handleBoosterCore(h5App, isBoosting, isCurrentAppBoosting, context, fragment, "page_recommend")
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    }
                                                }

                                                // A failed login ends the tap without starting the
                                                // booster.
                                                override fun onError(errorBean: LoginErrorBean?) {
                                                }
                                            })
                                    }else{
                                        // This already-logged-in path skips the ID card lookup.
                                        fragment.lifecycleScope.launch() {
                                            try {
                                                AppCommon.handleBoosterCore(h5App, isBoosting, isCurrentAppBoosting, context, fragment, "page_recommend")
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }


                            }
                            "app" -> {
                                val app =
                                    BoosterEngine.boosterAppRepository
                                        .getDownloadAppByPackageName(data.action!!)

                                // With no downloaded app for this package name, the coroutine ends
                                // without navigating.
                                app ?: return@launch
                                val intent = Intent(context, GameDetailActivity::class.java)
                                // The detail screen gets the package name plus "DownloadApp" as
                                // the app type.
                                intent.putExtra("app_package_name", app.packageName)
                                intent.putExtra("appType", "DownloadApp")
                                context.startActivity(intent)
                            }
                        }
                    }
                }
            }
        })
        // The indicator is set again on every bind, after the adapter.
        bannerView.setIndicator(CircleIndicator(context))
    }
}

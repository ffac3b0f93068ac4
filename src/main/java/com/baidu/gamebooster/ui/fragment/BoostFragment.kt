/*
 * Shows a single-column list of apps from the view model, with a search field that opens the
 * search screen. Most reloads call viewModel.getApps(), refill the shared items buffer and pass it
 * to the adapter's update. These run on first view setup, on every resume, and when the app-boost,
 * location-change or add/remove events fire. Download events instead hand a one-element list to
 * updatePart. All loads run in lifecycleScope coroutines, and their exceptions are printed rather
 * than thrown.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.baidu.gamebooster.G
import com.baidu.gamebooster.SearchActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.ui.adapter.BoostAppListAdapter
import com.baidu.gamebooster.ui.other.AppNotification
import com.baidu.gamebooster.ui.viewholder.BoostAppViewHolder
import com.baidu.gamebooster.ui.widget.LinearItemDecoration
import com.baidu.gamebooster.viewmodel.BoostViewModel
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.ybb.R
import com.brivitor.sdk.libcommon.sys.DisplayUtil
import kotlinx.coroutines.launch

class BoostFragment : BaseFragment() {
    private lateinit var list: RecyclerView
    private lateinit var search: TextView
    private lateinit var boostAppListAdapter: BoostAppListAdapter
    /**
     * Built once per fragment instance by calling the factory directly, so it already exists when
     * the observers in init subscribe to its events.
     */
    private var viewModel = BoostViewModelFactory().create(BoostViewModel::class.java)
    /**
     * Reusable buffer for every reload: each path clears and refills this same list before giving
     * it to the adapter, so the adapter is always passed the same list object.
     */
    private var items = ArrayList<BaseApp>()

    private lateinit var emptyMsg: TextView
    override fun initView(rootView: View) {
        emptyMsg = rootView.findViewById(R.id.emptymsg)
        list = rootView.findViewById(R.id.list)
        boostAppListAdapter = BoostAppListAdapter(requireActivity(), this, viewModel)

        // A span count of 1 makes the grid behave as a single vertical column; its orientation and
        // a 10dp gap are passed to the item decoration.
        val mgr = GridLayoutManager(context, 1)
        val space = mgr.orientation
        val dp2px = DisplayUtil.dp2px(resources, 10f).toInt()
        list.addItemDecoration(LinearItemDecoration(space, dp2px, 0))
        list.layoutManager = mgr
        list.adapter = boostAppListAdapter
        // Turning off change animations stops rows from cross-fading when update or updatePart
        // rebinds them.
        val itemAnimator = list.itemAnimator as SimpleItemAnimator?
        if (itemAnimator != null) {
            itemAnimator.supportsChangeAnimations = false
        }
        search = rootView.findViewById(R.id.search_input)
        search.setOnClickListener {
            context?.startActivity(Intent(requireContext(), SearchActivity::class.java))
        }
        // The list and the search field stay hidden until the first load succeeds; if getApps
        // throws, they stay hidden and emptyMsg is left showing.
        list.visibility = View.INVISIBLE
        search.visibility = View.INVISIBLE

        lifecycleScope.launch {
            try {
                val apps = viewModel.getApps()
                items.clear()
                items.addAll(apps)
                boostAppListAdapter.update(items)
                emptyMsg.visibility = View.GONE
                list.visibility = View.VISIBLE
                search.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The observers are registered with the fragment itself as lifecycle owner, so they follow the
     * fragment's lifecycle rather than its view's, and they deliver only while the fragment is at
     * least started.
     */
    init {
        viewModel.getAppDownloadEvent().observe(this) { app ->
            lifecycleScope.launch {
                try {
                    // For these three status values, local data is refetched and the whole list is
                    // rebuilt; for any other status, only this one app's row is refreshed through
                    // updatePart.
                    if (app.downloadStatus.toInt() == -3 || app.downloadStatus.toInt() == 6 || app.downloadStatus.toInt() == -5) {
                        BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                        val apps = viewModel.getApps()
                        items.clear()
                        items.addAll(apps)
                        boostAppListAdapter.update(items)
                    } else {
                        // A null packageName makes !! throw; the catch below prints the error and
                        // the row is not updated.
                        val installApp =
                            BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(app.packageName!!)
                        // Example: a download with verCode 12 and an installed copy with
                        // versionCode 10 shows the installed entry. If the codes are equal, or the
                        // app is not installed, the download event's own app object is shown.
                        if (installApp != null && app.verCode > installApp.versionCode) {
                            items.clear()
                            items.add(installApp)
                            boostAppListAdapter.updatePart(items)
                        } else {
                            items.clear()
                            items.add(app)
                            boostAppListAdapter.updatePart(items)
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        viewModel.appBoostEvent.observe(this) { event ->
            lifecycleScope.launch {
                try {
                    val apps = viewModel.getApps()
                    items.clear()
                    items.addAll(apps)
                    boostAppListAdapter.update(items)
                    // The list is reloaded for every boost event, but the notification is
                    // cancelled only for these three stop or exit events.
                    if (event == BoosterEvent.BOOSTER_STOP_OK
                        || event == BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER
                        || event == BoosterEvent.VPN_EXIT) {
                        AppNotification.cancelNotification(requireContext())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Local data is refetched before getApps so the rebuilt list reflects the changed
        // location.
        BoostAppViewHolder.locationChangeEvent.observe(this, Observer {
            lifecycleScope.launch {
                try {
                    BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                    val apps = viewModel.getApps()
                    items.clear()
                    items.addAll(apps)
                    boostAppListAdapter.update(items)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        });

        // On BriviTor builds with API 26 or 27 no add/remove observer is registered, so those
        // changes reach the list only through the other reloads, such as onResume.
        if (G.isBriviTor && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            Log.d("#####", "xyz android 8.1.0")
        } else {
            viewModel.appAddOrRemoveEvent.observe(this) {
                lifecycleScope.launch {
                    try {
                        BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                        // An add or remove also pulls the game list from the engine, with the test
                        // flag and cuid, before the apps are read.
                        BoosterEngine.pullRedBoosterGame(G.isTest(requireContext()),G.cuid)
                        val apps = viewModel.getApps()
                        items.clear()
                        items.addAll(apps)
                        boostAppListAdapter.update(items)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_boost
    }




    /**
     * Page statistics and the list reload run as separate coroutines, so the reload does not wait
     * on the page-start call.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(), "page_booster")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        lifecycleScope.launch {
            try {
                BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                val apps = viewModel.getApps()
                items.clear()
                items.addAll(apps)
                boostAppListAdapter.update(items)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // These menu calls run right after the coroutines are launched, not after the reload
        // finishes.
        BoosterMenu.onResume()
        BoosterMenu.checkTwoPermissionOnResume()
    }

    /**
     * Pairs with onPageStart in onResume, but here the call runs directly, without a coroutine or
     * a try block.
     */
    override fun onPause() {
        super.onPause()
        AppStat.onPageEnd(requireContext(), "page_booster")
    }
}

/*
 * Shows app rank groups as pages in a ViewPager2, with a horizontal tab bar kept in step with the
 * pager. When the fragment resumes, it loads the groups from the view model, rebinds the pages and
 * rebuilds the tab titles. It then applies any key that select stored before the data arrived. Tab
 * clicks and page swipes both go through selectIndex, so the pager, the tab scroll position and
 * the checked tab stay aligned. View-model events either rebind every page or push one download
 * item to every created holder, and the back callback is enabled only between onResume and
 * onPause.
 */
package com.baidu.gamebooster.ui.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.ui.adapter.RanksBarAdapter
import com.baidu.gamebooster.ui.viewholder.RankViewHolder
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.RanksViewModel
import com.baidu.ybb.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

class RanksFragment : BaseFragment() {

    /**
     * Group key requested through select while ranks was still empty; onResume consumes it and
     * then sets it back to null.
     */
    private var key: String? = null
    private var viewModel = BoostViewModelFactory().create(RanksViewModel::class.java)
    private var mSelectIndex = 0

    private var titles = ArrayList<String>()
    private val ranks = ArrayList<AppGroup>()
    lateinit var mainTabs: RecyclerView
    lateinit var mViewPager: ViewPager2
    private lateinit var barAdapter: RanksBarAdapter

    /**
     * Holds at most the latest download item, because it is cleared before each add.
     */
    private var items = CopyOnWriteArrayList<BaseApp>()
    /**
     * Every holder the pager adapter has created; none are removed, so updatePart also reaches
     * holders that are off screen.
     */
    private var rankHolders = ArrayList<RankViewHolder>()

    private var backCB: OnBackPressedCallback? = null

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            try {
                val loaded = viewModel.getRanks()
                ranks.clear()
                ranks.addAll(loaded)
                refreshRanks()
                titles.clear()
                for (tab in ranks) {
                    // A null name throws here, and the catch then skips the tab update and the key
                    // handling.
                    titles.add(tab.name!!)
                }
                barAdapter.update(titles)

                // Example: if the keys are [a, b, c] and key is "b", mSelectIndex becomes 1 and
                // the pager jumps to page 1 without animation.
                key?.let {
                    for (item in ranks) {
                        if (item.key!! == key) {
                            mSelectIndex = ranks.indexOf(item)
                            mViewPager.setCurrentItem(mSelectIndex, false)
                            mainTabs.smoothScrollToPosition(mSelectIndex)
                            barAdapter.setCheck(mSelectIndex)
                            refreshRanks()
                        }
                    }
                    // Cleared even when no group matched, so a stale key is never applied on a
                    // later resume.
                    key = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs in its own coroutine, so a failure in the stats call cannot stop the rank loading
        // above.
        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(), "page_rank")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // backCB is created in initView, so this line throws if initView has not run yet.
        backCB!!.setEnabled(true)
        Log.d("&&&&&", "RanksFragment.onResume")
    }

    /**
     * Runs at construction, with the fragment itself as the lifecycle owner of all three
     * observers.
     */
    init {
        viewModel.appDownloadEvent.observe(this, Observer<DownloadApp> {
            items.clear()
            items.add(it)
            refreshRanks(items)
        })
        viewModel.appAddOrRemoveEvent.observe(
            this,
            AppAddOrRemoveObserver<Any>(this)
        )
        viewModel.appBoostEvent.observe(this,
            AppBoostObserver<Any>(this)
        )
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_ranks
    }

    override fun initView(rootView: View) {
        mainTabs = getRootView().findViewById(R.id.ranks_tab_layout)
        mViewPager = getRootView().findViewById(R.id.ranks_view_pager)
        // One page per rank group; getItemCount follows ranks, so the page count changes only
        // after a rebind.
        mViewPager.adapter = object : RecyclerView.Adapter<RankViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
                var rootView = LayoutInflater.from(context).inflate(R.layout.layout_rank, parent, false)
                var holder = RankViewHolder(requireActivity(), this@RanksFragment, rootView)
                rankHolders.add(holder)
                return holder
            }

            override fun getItemCount(): Int {
                return ranks.size
            }

            override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
                holder.update(ranks.get(position).apps)
            }
        }
        mViewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab bar in step when the user swipes between pages.
                selectIndex(position)
            }
        })
        initBar()

        backCB = RanksBackCallback(true)
        // Passing the fragment as owner ties the callback to the fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCB!!)
    }


    private fun initBar() {
        // top tabs
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        barAdapter = RanksBarAdapter(requireContext())
        mainTabs.layoutManager = layoutManager
        mainTabs.setAdapter(barAdapter)
        mainTabs.setNestedScrollingEnabled(false)
        mainTabs.setHasFixedSize(true)
        val mainTabsItemAnimator = mainTabs.getItemAnimator()
        // Turns off change animations so that rebinding tabs after setCheck redraws them without a
        // cross-fade.
        if (mainTabsItemAnimator != null) (mainTabsItemAnimator
                as SimpleItemAnimator).supportsChangeAnimations = false
        barAdapter.setListener { index ->
            selectIndex(index)
        }
    }

    private fun selectIndex(index: Int) {
        mSelectIndex = index
        // On a tab click, this animated change raises onPageSelected, which calls selectIndex
        // again with the same index.
        mViewPager.setCurrentItem(mSelectIndex)
        mainTabs.smoothScrollToPosition(mSelectIndex)
        barAdapter.setCheck(mSelectIndex)
    }

    fun select(key: String) {
        // Before the groups load, the key is only stored, and onResume applies it once ranks is
        // filled.
        if (ranks.isEmpty()) {
            this.key = key
        } else {
            // Uses the same no-animation jump as onResume; if no key matches, the selection is
            // left unchanged.
            for (item in ranks) {
                if (item.key!! == key) {
                    mSelectIndex = ranks.indexOf(item)
                    mViewPager.setCurrentItem(mSelectIndex, false)
                    mainTabs.smoothScrollToPosition(mSelectIndex)
                    barAdapter.setCheck(mSelectIndex)
                    refreshRanks()
                }
            }
        }
    }

    fun refreshRanks() {
        // Rebinds every page from ranks; this does nothing if the pager has no adapter.
        mViewPager.getAdapter()?.notifyDataSetChanged()
    }

    private fun refreshRanks(items: List<BaseApp>) {
        // Sends the items to every created holder, not just the visible one.
        for(holder in rankHolders) {
            holder.updatePart(items)
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends the page_rank stat that onResume starts.
        AppStat.onPageEnd(requireContext(), "page_rank")

        // Disabled while paused, so a back press is left to the other callbacks.
        backCB!!.setEnabled(false)
        Log.d("&&&&&", "RanksFragment.onPause")
    }

}

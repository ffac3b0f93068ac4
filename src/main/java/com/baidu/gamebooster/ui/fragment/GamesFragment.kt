/*
 * Hosts a recommendation page and a ranking page in a ViewPager2 with swiping turned off, so the
 * page changes only through taps on the titles or through goRank and goRecommend. Each switch
 * moves the pager without animation and restyles both titles: the chosen one shows its underline
 * at full scale, and the other hides its underline at 0.8 scale. Tapping the search field opens
 * SearchActivity.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.baidu.gamebooster.SearchActivity
import com.baidu.ybb.R

class GamesFragment : BaseFragment() {
    private lateinit var mViewPager: ViewPager2
    lateinit var titleRecommend: TextView
    lateinit var titleRank: TextView
    lateinit var titleRecommendLine: View
    lateinit var titleRankLine: View
    /**
     * After each initView, index 0 holds the RecommendFragment and index 1 holds the RanksFragment
     * that goRank falls back on.
     */
    private val fragments = ArrayList<BaseFragment>()
    lateinit var search : TextView

    /**
     * Holds the most recently constructed GamesFragment until it is destroyed. goRank and goRecommend are meant to be
     * reached through it.
     */
    companion object{
        var instance : GamesFragment? = null
    }

    init {
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older fragment, destroyed after a newer one was built, from
        // clearing the newer reference.
        if (instance === this) instance = null
    }

    override fun initView(rootView: View) {
        mViewPager = getRootView().findViewById(R.id.games_view_pager)
        titleRecommend = getRootView().findViewById(R.id.title_recommend)
        titleRank = getRootView().findViewById(R.id.title_rank)
        titleRecommendLine = getRootView().findViewById(R.id.title_recommend_line)
        titleRankLine = getRootView().findViewById(R.id.title_rank_line)
        search = rootView.findViewById(R.id.search_input)
        search.setOnClickListener {
            context?.startActivity(Intent(requireContext(), SearchActivity::class.java))
        }

        val recommend =  RecommendFragment()
        val rank = RanksFragment()
        fragments.clear()
        fragments.add(recommend)
        fragments.add(rank)

        // Returns the instances built above instead of new ones, but ViewPager2 can restore its
        // own copies from saved state, which is why goRank searches the child manager first.
        mViewPager.adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle){
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

        }

        titleRecommend.setOnClickListener {
            selectRecommend()
        }

        titleRank.setOnClickListener {
            selectRank()
        }
        // With swiping off, the shown page and the title styling cannot drift apart through a
        // gesture.
        mViewPager.setUserInputEnabled(false)

        selectRecommend()


    }

    private fun selectRecommend(){
        mViewPager.setCurrentItem(0, false);
        titleRecommendLine.visibility = View.VISIBLE
        titleRankLine.visibility = View.GONE
        titleRecommend.scaleX = 1f
        titleRecommend.scaleY = 1f
        titleRank.scaleX = 0.8f
        titleRank.scaleY = 0.8f

    }

    private fun selectRank(){
        mViewPager.setCurrentItem(1, false);
        titleRecommendLine.visibility = View.GONE
        titleRankLine.visibility = View.VISIBLE
        titleRecommend.scaleX = 0.8f
        titleRecommend.scaleY = 0.8f
        titleRank.scaleX = 1f
        titleRank.scaleY = 1f

    }

    /**
     * Needs initView to have run first, because otherwise the lateinit pager throws and
     * fragments[1] is out of range. It prefers the RanksFragment actually attached to
     * childFragmentManager and uses the list entry only when none is attached, and it passes key
     * on to select unchanged.
     */
    fun goRank(key: String){
        selectRank()
        val page = childFragmentManager.fragments.filterIsInstance<RanksFragment>().firstOrNull()
            ?: fragments[1] as RanksFragment
        page.select(key)
    }

    fun goRecommend(){
        selectRecommend()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_games
    }
}

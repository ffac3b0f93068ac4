/*
 * Builds the main screen as a three-page ViewPager2 with games, booster and mine at indexes 0 to
 * 2, driven only by taps on a bottom bar because swiping is disabled. Each select method moves the
 * pager without animation and swaps the three icons and label colours, so only the chosen tab
 * shows its pressed drawable and colour. The companion keeps the live instance so other code can
 * switch tabs through go without holding a reference. That instance is set on construction and on
 * each view creation, and it is cleared when the view is destroyed.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ybb.R

class MainFragment : BaseFragment() {
    private lateinit var mViewPager: ViewPager2
    private lateinit var mBoostTv: TextView //加速器
    private lateinit var mBoostIcon: ImageView
    private lateinit var mMineTv: TextView //我的
    private lateinit var mMineIcon: ImageView
    private lateinit var mGamesTv: TextView //游戏
    private lateinit var mGamesIcon: ImageView

    companion object {
        /**
         * Maps 1 to the booster tab and 2 to the mine tab, and any other id, including 0, does
         * nothing, so the games tab cannot be reached this way. When instance is null the call is
         * skipped. Between construction and initView the lateinit views are still unset, so a call
         * in that window throws.
         */
        fun go(id : Int){
            when(id){
                1 -> {
                    instance?.selectBooster()
                }
                2 -> {
                    instance?.selectMine()
                }
            }
        }

        var instance : MainFragment? = null
    }

    init {
        instance = this
    }
    override fun initView(rootView: View) {
        mBoostTv = rootView.findViewById(R.id.boost_tv)
        mBoostIcon = rootView.findViewById(R.id.boost_icon)
        mMineTv = rootView.findViewById(R.id.mine_tv)
        mMineIcon = rootView.findViewById(R.id.mine_icon)
        mGamesTv = rootView.findViewById(R.id.games_tv)
        mGamesIcon = rootView.findViewById(R.id.games_icon)
        mViewPager = rootView.findViewById(R.id.main_view_pager)
        // Restores the reference that onDestroyView cleared when the view is recreated for the
        // same fragment, since init runs only once per instance.
        instance = this
        // The order of this list fixes the page indexes that selectGames, selectBooster and
        // selectMine pass to setCurrentItem.
        val list = ArrayList<() -> Fragment>()
        list.add(::GamesFragment)
        list.add(::BoostFragment)
        list.add(::MineFragment)
        mViewPager.adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle){
            override fun getItemCount(): Int {
                return list.size
            }

            // Builds a new instance on each call, in the page order of the list above.
            override fun createFragment(position: Int): Fragment {
                return list[position]()
            }
        }

        val games = rootView.findViewById<View>(R.id.games)
        games.setOnClickListener {
            selectGames()
        }
        val boost = rootView.findViewById<View>(R.id.boost)
        boost.setOnClickListener {
            selectBooster()
        }
        val mine = rootView.findViewById<View>(R.id.mine)
        mine.setOnClickListener {
            selectMine()
        }
        // Opens on the booster page, index 1, rather than the first page.
        selectBooster()
        mViewPager.setUserInputEnabled(false)


    }

    private fun selectGames(){
        mViewPager.setCurrentItem(0, false);
        mGamesIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_games_pressed))
        mBoostIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_booster_normal))
        mMineIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_mine_normal))
        mGamesTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_pressed))
        mBoostTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
        mMineTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
    }

    private fun selectBooster(){
        mViewPager.setCurrentItem(1, false);
        mGamesIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_games_normal))
        mBoostIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_booster_pressed))
        mMineIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_mine_normal))
        mGamesTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
        mBoostTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_pressed))
        mMineTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
    }

    private fun selectMine(){
        mViewPager.setCurrentItem(2, false);
        mGamesIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_games_normal))
        mBoostIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_booster_normal))
        mMineIcon.setImageDrawable(requireContext().getDrawable(R.drawable.ic_mine_pressed))
        mGamesTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
        mBoostTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_normal))
        mMineTv.setTextColor(requireContext().resources.getColor(R.color.main_bar_txt_pressed))
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_main
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference only if no newer MainFragment has replaced it, so go keeps reaching
        // the live one.
        if (instance === this) {
            instance = null
        }
    }
}

/*
 * Feeds a RecyclerView with a banner row at the top, then one row per boost app, or a single
 * placeholder row when there are none, then an add-game row at the end. getItemViewType works out
 * each position's type from the size of apps, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder fills only banner and app rows, inside a coroutine on the fragment's lifecycle
 * scope. update replaces the whole list, while updatePart refreshes only rows whose apps are
 * already held, shifting each index by one to skip the banner.
 */
package com.baidu.gamebooster.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.ui.fragment.BoostFragment
import com.baidu.gamebooster.ui.viewholder.BoostAddGameViewHolder
import com.baidu.gamebooster.ui.viewholder.BoostAppViewHolder
import com.baidu.gamebooster.ui.viewholder.NoBoostAppViewHolder
import com.baidu.gamebooster.ui.viewholder.RecommendPart3BannerViewHolder
import com.baidu.gamebooster.viewmodel.BoostViewModel
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class BoostAppListAdapter(
    private val context: Activity,
    private val fragment: BoostFragment,
    private val boostViewModel :BoostViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object{
        private val TYPE_BANNER = 0;
        private val TYPE_APP_LIST = 1;
        private val TYPE_NO_APP = 2;
        private val TYPE_ADD_GAME = 3;
    }

    /**
     * Held apps; an app row at position p (1 ≤ p ≤ size) shows apps[p - 1] because position 0 is
     * always the banner.
     */
    private val apps: ArrayList<BaseApp> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            TYPE_BANNER -> {
                val banner =
                    LayoutInflater.from(context).inflate(R.layout.layout_recommend_part_banner_3, null)
                return RecommendPart3BannerViewHolder(context, banner,fragment,"page_booster")
            }
            TYPE_APP_LIST -> {
                val item =
                    LayoutInflater.from(context).inflate(R.layout.layout_boost_item_2, null)
                return BoostAppViewHolder(context, item, fragment, boostViewModel)
            }
            TYPE_NO_APP -> {
                val item =
                    LayoutInflater.from(context).inflate(R.layout.layout_no_boost_app, null)
                return NoBoostAppViewHolder(context, item, fragment)
            }
            TYPE_ADD_GAME -> {
                val addGame =
                    LayoutInflater.from(context).inflate(R.layout.layout_boost_part_add_game, null)
                return BoostAddGameViewHolder(context, addGame, fragment)
            }
        }
        // Reached only for a view type not matched above, which then gets a banner holder.
        val banner =
            LayoutInflater.from(context).inflate(R.layout.layout_recommend_part_banner_3, null)
        return RecommendPart3BannerViewHolder(context, banner,fragment,"page_booster")
    }

    override fun getItemViewType(position: Int): Int {
        if (0 == position) {
            //banner
            return TYPE_BANNER;
        }
        // With no apps, position 1 is the placeholder and position 2 falls through to the add-game
        // row.
        if (apps.isEmpty()){
            if (1 == position) {
                return TYPE_NO_APP;
            }
        }else{
            // Positions 1 through apps.size are app rows; e.g. with 3 apps, positions 1 to 3 are
            // apps and position 4 is add-game.
            if(apps.size>=position){
                //boost app
                return TYPE_APP_LIST
            }
        }

        return TYPE_ADD_GAME;
    }

    override fun getItemCount(): Int {
        // An empty list still shows three rows (banner, placeholder, add-game); otherwise the apps
        // plus the banner and add-game rows.
        if (apps.isEmpty())   return 3
        return apps.size + 2;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding runs in the fragment's lifecycle scope, so it is tied to the fragment's
        // lifecycle; placeholder and add-game rows get nothing bound here.
        fragment.lifecycleScope.launch {
            when(getItemViewType(position)){
                TYPE_BANNER->{
                    val viewHolder = holder as RecommendPart3BannerViewHolder
                    viewHolder.bindViewState(boostViewModel.getBoosterBanners())
                }
                TYPE_APP_LIST->{
                    val app = apps[position - 1]
                    val viewHolder = holder as BoostAppViewHolder
                    viewHolder.bindViewState(app,"page_booster")
                }
            }
        }

    }

    fun update(items: List<BaseApp>) {
        apps.clear()
        apps.addAll(items)
        notifyDataSetChanged()
    }

    fun updatePart(items: List<BaseApp>){
        items.forEach {
            if(apps.contains(it)){
                val pos = apps.indexOf(it)
                if(pos>=0){
                    // Adds one to skip the banner row; items not already held are ignored.
                    notifyItemChanged(pos+1)
                }
            }
        }
    }
}

/*
 * Renders one discover section: a title, an image and a horizontal strip of apps filled by its own
 * RecommendPart1AppListAdapter. bindViewState gives the group's apps to the adapter, sets the
 * section name and makes taps on the title or the image open the rank page for that group through
 * the GamesFragment instance. updatePart only passes a new app list to the adapter and leaves the
 * title and listeners as they were last bound.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.ui.adapter.RecommendPart1AppListAdapter
import com.baidu.gamebooster.ui.fragment.GamesFragment
import com.baidu.ybb.R

class RecommendPart1AppListViewHolder(private val fragment: Fragment, private val context: Activity, view: View) : RecyclerView.ViewHolder(view) {
    private val title:TextView = view.findViewById(R.id.part_1_title)
    private val image:ImageView = view.findViewById(R.id.part_1_image)
    private val list:RecyclerView
    private val adapter:RecommendPart1AppListAdapter
    init{
        this.list = view.findViewById(R.id.part_1_list)
        this.adapter = RecommendPart1AppListAdapter(fragment,context)
        // The list is horizontal and not reversed, so apps run left to right in one row. Change
        // animations are turned off for in-place refreshes.
        this@RecommendPart1AppListViewHolder.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
        this@RecommendPart1AppListViewHolder.list.adapter = adapter
        (this@RecommendPart1AppListViewHolder.list.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
    }
    fun bindViewState(part: BoosterConfig.DiscoverPart,ag: AppGroup){
        adapter.update(ag.apps)
        title.text = part.name
        // Both listeners are replaced on each bind, so after recycling a tap uses the most
        // recently bound group.
        image.setOnClickListener {
            go(ag)
        }
        title.setOnClickListener {
            go(ag)
        }
    }
    /**
     * Does nothing when GamesFragment.instance is null; otherwise ag.key must be
     * non-null or the !! throws.
     */
    fun go(ag:AppGroup){
        val instance = GamesFragment.instance;
        if(instance != null) {
            instance.goRank(ag.key!!)
        }
    }
    fun updatePart(apps:List<BaseApp>){
        adapter.updatePart(apps)
    }
}

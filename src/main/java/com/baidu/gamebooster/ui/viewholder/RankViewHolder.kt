/*
 * Wraps a nested list of ranked apps. The holder builds its own RankAppListAdapter once at
 * construction and forwards full or partial item lists to it, so callers never reach the adapter
 * directly.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.ui.adapter.RankAppListAdapter
import com.baidu.ybb.R

class RankViewHolder(context: Activity, fragment: Fragment, view: View): RecyclerView.ViewHolder(view) {
    var view:View
    private val list:RecyclerView
    private val rankAppListAdapter:RankAppListAdapter

    init {
        list = view.findViewById(R.id.rank)
        rankAppListAdapter = RankAppListAdapter(fragment,context)
        // One span per row makes the grid a single column. Change animations are turned off just
        // below, so item updates redraw in place instead of cross-fading.
        list.layoutManager = GridLayoutManager(context, 1)
        list.adapter = rankAppListAdapter
        (list.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        this.view = view
    }
    fun update(items:List<BaseApp>){
        rankAppListAdapter.update(items)
    }
    fun updatePart(items:List<BaseApp>){
        rankAppListAdapter.updatePart(items)
    }
}

/*
 * Renders the category section of a discover page: a title, a go icon and a four-column grid of
 * app groups with their images. The grid is filled by a RecommendPart2CategoryListAdapter that is
 * built once per holder. Each bind hands the groups and image list to the adapter and sets the
 * title, and both the icon and the title open CategoryActivity.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.gamebooster.CategoryActivity
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.ui.adapter.RecommendPart2CategoryListAdapter
import com.baidu.ybb.R

class RecommendPart2CategoryListViewHolder(private val context: Context, private val fragment: Fragment, view: View) : RecyclerView.ViewHolder(view) {
        private val title:TextView = view.findViewById(R.id.part_2_title)
        private val go:ImageView = view.findViewById(R.id.part_2_go)
        private val list:RecyclerView = view.findViewById(R.id.part_2_list)
    /**
     * Four spans per row: with nine groups of one span each, the grid fills rows of four, four and
     * one.
     */
    private val layoutManager:GridLayoutManager = GridLayoutManager(context,4)
        private val adapter:RecommendPart2CategoryListAdapter

        init{
            this.adapter = RecommendPart2CategoryListAdapter(context,fragment)
            this@RecommendPart2CategoryListViewHolder.list.layoutManager = this.layoutManager
            this@RecommendPart2CategoryListViewHolder.list.adapter = adapter
        }
        fun bindViewState(part: BoosterConfig.DiscoverPart, groups:List<AppGroup>,categoriesImg:List<String>){
            adapter.update(groups,categoriesImg)
            title.text = part.name
            // The intent carries no extras, so CategoryActivity opens the same way whichever
            // control was tapped.
            go.setOnClickListener {
                context.startActivity(Intent(context, CategoryActivity::class.java))
            }
            title.setOnClickListener {
                context.startActivity(Intent(context, CategoryActivity::class.java))
            }
        }

    }

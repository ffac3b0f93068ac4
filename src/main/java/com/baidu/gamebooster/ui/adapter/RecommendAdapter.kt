/*
 * Renders the recommend page as a vertical list of sections, one per DiscoverPart, whose layout
 * value is used directly as the view type to pick one of four holder kinds. onCreateViewHolder
 * inflates the section layout, and onBindViewHolder fetches that section's data from
 * BoosterEngine.boosterAppRepository inside a coroutine before handing it to the holder. update
 * must run first, since item count and view types both read the discover list. updatePart pushes
 * changed apps to every app-list holder created so far.
 */
package com.baidu.gamebooster.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.ui.viewholder.RecommendNoneViewHolder
import com.baidu.gamebooster.ui.viewholder.RecommendPart1AppListViewHolder
import com.baidu.gamebooster.ui.viewholder.RecommendPart2CategoryListViewHolder
import com.baidu.gamebooster.ui.viewholder.RecommendPart3BannerViewHolder
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class RecommendAdapter(private val fragment: Fragment, private val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_BANNER: Int = 0
        private const val TYPE_APP_LIST: Int = 1
        private const val TYPE_CATEGORY_LIST: Int = 2
    }

    /**
     * Each TYPE_APP_LIST holder is appended here when created and never removed, so updatePart
     * reaches recycled and off-screen holders too.
     */
    private var recommendPart1AppListViewHolderList = ArrayList<RecommendPart1AppListViewHolder>()
    private var discover = ArrayList<BoosterConfig.DiscoverPart>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_BANNER -> {
                // Inflating with a null root means the layout's root LayoutParams are not applied
                // from a parent.
                val v = LayoutInflater.from(context).inflate(R.layout.layout_recommend_part_banner_3, null)
                RecommendPart3BannerViewHolder(context, v, fragment, "page_recommend")
            }

            TYPE_APP_LIST -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_recommend_part_app_list_1, null)
                val v2 =  RecommendPart1AppListViewHolder(fragment, context, v)
                recommendPart1AppListViewHolderList.add(v2)
                v2
            }

            TYPE_CATEGORY_LIST -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_recommend_part_category_list_2, null)
                RecommendPart2CategoryListViewHolder(context, fragment, v)
            }

            else -> {
                val v = LayoutInflater.from(context).inflate(R.layout.layout_part_none_4, null)
                RecommendNoneViewHolder(context, v)
            }

        }
    }

    override fun getItemCount(): Int {
        return discover.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The coroutine is tied to the fragment's lifecycle, so binding finishes after
        // onBindViewHolder returns and is cancelled once that lifecycle is destroyed; the position
        // used is the one captured at bind time.
        fragment.lifecycleScope.launch {
            when (getItemViewType(position)) {
                TYPE_BANNER -> {
                    val holder1 = holder as RecommendPart3BannerViewHolder
                    // The banner section takes its content only from the repository, not from the
                    // DiscoverPart at this position.
                    val list = BoosterEngine.boosterAppRepository.getDiscoverBanners()
                    holder1.bindViewState(list)
                }

                TYPE_APP_LIST -> {
                    val holder1 = holder as RecommendPart1AppListViewHolder
                    val data = discover[position]
                    // The part's key must be non-null here, otherwise the !! throws inside the
                    // coroutine.
                    val list = BoosterEngine.boosterAppRepository.getGroupByKey(discover[position].key!!)
                    holder1.bindViewState(data, list)
                }

                TYPE_CATEGORY_LIST -> {
                    val holder1 = holder as RecommendPart2CategoryListViewHolder
                    val data = discover[position]
                    val list = BoosterEngine.boosterAppRepository.getCategories()
                    val imgList = BoosterEngine.boosterAppRepository.getCategoriesImg()
                    // The category image list must be non-null, or the !! throws.
                    holder1.bindViewState(data, list, imgList!!)
                }

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a part with layout 2 becomes TYPE_CATEGORY_LIST and gets the category
        // holder.
        return discover[position].layout
    }

    /**
     * Copies the parts into the adapter's own list, so later changes to the caller's list are not
     * seen until update is called again.
     */
    public fun update(discover: List<BoosterConfig.DiscoverPart>) {
        this.discover.clear()
        this.discover.addAll(discover)
        notifyDataSetChanged()
    }

    fun updatePart(apps: List<BaseApp>) {
        for (it in recommendPart1AppListViewHolderList) {
            it.updatePart(apps)
        }
    }

}

/*
 * Shows the first apps of the list passed to update as lite app rows tagged "page_recommend". Rows
 * are capped at ten. updatePart redraws only the rows whose app appears in the given list, without
 * replacing the stored apps.
 */
package com.baidu.gamebooster.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.ui.viewholder.AppLiteViewHolder
import com.baidu.ybb.R

class RecommendPart1AppListAdapter(private val fragment: Fragment, private val context: Activity): RecyclerView.Adapter<AppLiteViewHolder>() {
    private val apps = ArrayList<BaseApp>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppLiteViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_app_item_lite, null)
        return AppLiteViewHolder(fragment, context, v)
    }

    override fun getItemCount(): Int {
        // For example, 14 apps give 10 rows and 6 apps give 6 rows.
        return if(apps.size<10) apps.size else 10
    }

    override fun onBindViewHolder(holder: AppLiteViewHolder, position: Int) {
        holder.bindViewState(apps[position], "page_recommend")
    }

    public fun update(items: List<BaseApp>) {
        apps.clear()
        apps.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Matching uses BaseApp equality through contains and indexOf; items not already stored are
     * ignored, and no row is added or removed.
     */
    fun updatePart(items: List<BaseApp>) {
        for (pkg in items) {
            if (apps.contains(pkg)) {
                val index = apps.indexOf(pkg)
                if (index >= 0) {
                    notifyItemChanged(index)
                }
            }
        }
    }
}

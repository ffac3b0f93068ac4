/*
 * Shows a ranked list of apps, one AppViewHolder row per held app, where the adapter position
 * equals the list index. update swaps in a new list and refreshes every row, while updatePart
 * refreshes only the rows whose apps are already held.
 */
package com.baidu.gamebooster.ui.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.viewholder.AppViewHolder
import com.baidu.ybb.R

class RankAppListAdapter(private val fragment: Fragment,
                         private val context: Activity
) : RecyclerView.Adapter<AppViewHolder>() {

    private val apps: ArrayList<BaseApp> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(fragment,context,
            LayoutInflater.from(context).inflate(R.layout.layout_app_item, null)
        );
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        holder.bindViewState(app,"page_rank")
        // showNsIcon receives whether this app is a HostApp.
        holder.showNsIcon(app is HostApp)
        // The first three rows get ranks 1 to 3 (position 0 gives 1); every later row is set to 0,
        // so a recycled holder drops a stale rank.
        if (position < 3) {
            holder.setTop(position + 1)
        }else{
            holder.setTop(0)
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
                    Log.d("#####","pos:"+pos)
                    // No offset is added, since this list has no header row.
                    notifyItemChanged(pos)
                }
            }
        }
    }

}

/*
 * Holds a bar row whose one bound view is a name label, found once in init and public for callers.
 */
package com.baidu.gamebooster.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.ybb.R

class RanksBarHolder(view: View) : RecyclerView.ViewHolder(view) {
    var view:View
    val name:TextView

    init {
        this.view = view
        name = view.findViewById(R.id.ranks_bar_name_tv)
    }

}

/*
 * Shows an AppGroup's name in a list row; the TextView is looked up once at construction, and
 * bindViewState only sets its text.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.ybb.R

// 分类名
class CategoryNameLite2ViewHolder(
    private val context: Context,
    private val view: View
) : RecyclerView.ViewHolder(view) {
    private val name:TextView = view.findViewById(R.id.name)

    fun bindViewState(ag: AppGroup) {
        name.text = ag.name
    }
}

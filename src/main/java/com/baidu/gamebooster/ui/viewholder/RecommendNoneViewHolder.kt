package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Row for a recommend part whose layout value is unknown; it shows the empty none layout and binds
 * nothing.
 */
class RecommendNoneViewHolder(private val context: Context, private val view: View) : RecyclerView.ViewHolder(view)

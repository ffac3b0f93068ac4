/*
 * Shows one search keyword as a row's text; each bind replaces it, so recycled rows keep no stale
 * keyword.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.ybb.R

class SearchKeyViewHolder(private val context: Context, private val view: View) : RecyclerView.ViewHolder(view){
    private val name:TextView = view.findViewById(R.id.name)
    fun bindViewState(key:String){
        name.text = key
    }

}

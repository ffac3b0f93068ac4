/*
 * Fills a list row with a permission's title and description. Each bind logs the whole info object
 * and overwrites both text views, so recycled rows keep no earlier text.
 */
package com.baidu.gamebooster.ui.viewholder

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.gamebooster.boosterengine.data.bean.AndroidPermissionInfo
import com.baidu.ybb.R

class PermissionViewHolder(private val context: Context, private val view: View) : RecyclerView.ViewHolder(view) {
    private val title:TextView = view.findViewById(R.id.title)
    private val desc:TextView = view.findViewById(R.id.desc)
    fun bindViewState(key: AndroidPermissionInfo) {
        Log.d("c",key.toString())
        title.text = key.title
        desc.text = key.desc
    }
}

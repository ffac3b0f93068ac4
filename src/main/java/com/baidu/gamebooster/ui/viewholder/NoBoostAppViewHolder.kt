/*
 * Holds a row view with no fields to bind; the activity and fragment passed in are only stored.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

class NoBoostAppViewHolder(private val context: Activity, view: View, private val fragment: Fragment) : RecyclerView.ViewHolder(view)
{
}

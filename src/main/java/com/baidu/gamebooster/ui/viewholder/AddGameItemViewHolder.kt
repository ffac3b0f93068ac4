package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.ybb.R

/**
 * One installed app in the add-game list: icon, name and whether it is chosen.
 */
class AddGameItemViewHolder(
    private val context: Activity,
    view: View,
    private val fragment: Fragment
) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.icon)
    private val name: TextView = view.findViewById(R.id.name)
    private val checkbox: CheckBox = view.findViewById(R.id.checkbox)

    fun bindViewState(app: InstalledApp, selected: Boolean) {
        icon.setImageDrawable(AppUtils.getIconFromPackageName(app.packageName!!, context))
        name.text = app.name
        checkbox.isChecked = selected
    }
}

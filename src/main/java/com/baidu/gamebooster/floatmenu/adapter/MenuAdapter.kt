/*
 * Supplies list rows for BoosterConfig.Location entries, each showing the location name. The row
 * whose name matches currentLocation gets a highlight background. getView reuses recycled rows
 * through a ViewHolder stored in the view tag. It also keeps each row's original background, so a
 * reused row loses an earlier highlight.
 */
package com.baidu.gamebooster.floatmenu.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.ybb.R
import java.util.ArrayList

class MenuAdapter(
    mData: ArrayList<BoosterConfig.Location>,
    private val context: Context,
    private val currentLocation: String?
) :
    BaseAdapter() {
    private var mData: ArrayList<BoosterConfig.Location>? = mData

    /**
     * A null list counts as empty.
     */
    override fun getCount() = mData?.size ?: 0

    override fun getItem(position: Int): Any {
        val data: BoosterConfig.Location? = mData?.get(position)
        if (data != null) {
            return data
        }
        // Reached only when the stored entry is null. An out-of-range position fails earlier,
        // inside ArrayList.get.
        throw NullPointerException()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View? {
        val viewHolder: ViewHolder
        val view: View
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_location, null)
            viewHolder.locationName = view.findViewById(R.id.location_tv)
            // Captured once per inflated row, before any highlight is applied, so the plain look
            // can be restored after recycling.
            viewHolder.defaultBackground = viewHolder.locationName.background
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }
        viewHolder.locationName.text = mData?.get(position)?.name

        // TextUtils.isEmpty rules out a null or empty currentLocation. For example, with
        // currentLocation "A", only rows showing "A" get bg_location_choose. Every other row,
        // including a recycled one that was highlighted, gets its saved background back.
        if (!TextUtils.isEmpty(currentLocation) && currentLocation == viewHolder.locationName.text)
            viewHolder.locationName.setBackgroundResource(R.drawable.bg_location_choose)
        else
            viewHolder.locationName.background = viewHolder.defaultBackground
        return view
    }

    inner class ViewHolder {
        lateinit var locationName: TextView
        var defaultBackground: Drawable? = null
    }
}

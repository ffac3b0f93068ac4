/*
 * Builds a bottom-sheet picker of booster locations for one app, laid out two per row. A cell is
 * red with white text when its key equals the app's current location, and grey otherwise. Tapping
 * a cell writes that key into app.currentLocation, closes the sheet and passes the key to the
 * caller's callback. The close icon only dismisses and never calls back. Each call creates a new
 * dialog and adapter, and no state is kept between calls.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.ybb.R
import com.google.android.material.bottomsheet.BottomSheetDialog

object BoosterLocationDialogManager {

    /**
     * The adapter reads locationList directly, so the list's size when cells are bound decides how
     * many appear.
     */
    fun showBottomDialog(activity: Activity, locationList: List<BoosterConfig.Location>, app : BaseApp, cb: (key: String) -> Unit) {
        val dialog = BottomSheetDialog(activity,R.style.BottomSheetDialog)
        //提示内容的view
        val view = activity.layoutInflater.inflate(R.layout.layout_location_list, null)
        val layoutManager = GridLayoutManager(activity, 2)
        val list  =view.findViewById<RecyclerView>(R.id.list)
        val close  =view.findViewById<ImageView>(R.id.iv_close)
        list.layoutManager = layoutManager
        // The anonymous adapter closes over dialog, app and cb, so its click handlers dismiss this
        // sheet and update this app.
        val adapter = object : RecyclerView.Adapter<ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // Inflating with a null parent drops the item root's layout params from XML, so
                // the RecyclerView's layout manager supplies default ones.
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_location_item,null)
                return ViewHolder(itemView)
            }

            override fun getItemCount(): Int {
                return locationList.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.name.text = locationList[position].name
                // For example, a key equal to app.currentLocation gets the red background and
                // white text, and every other cell gets grey with dark grey text.
                if(locationList[position].key.equals(app.currentLocation)){
                    holder.name.setBackground(activity.getDrawable(R.drawable.bg_btn_common_red))
                    holder.name.setTextColor(Color.parseColor("#FFFFFFFF"))
                }else{
                    holder.name.setBackground(activity.getDrawable(R.drawable.bg_btn_common_grey))
                    holder.name.setTextColor(Color.parseColor("#FF666666"))
                }
                // The click uses the position captured when the cell was bound, and
                // app.currentLocation is set before the sheet closes.
                holder.locationItem.setOnClickListener{
                    app.currentLocation = locationList[position].key
                    dialog.dismiss()
                    // A location with a null key reaches this line after currentLocation has been
                    // set and the sheet dismissed, and it throws NullPointerException instead of
                    // calling cb.
                    cb(locationList[position].key ?: throw NullPointerException())
                }
            }
        }
        list.adapter = adapter
        close.setOnClickListener {
            dialog.dismiss()
        }
        //设置内容
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Looks up the clickable container and the label once per holder, so rebinding a cell does not
     * repeat findViewById.
     */
    class ViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {
        //分类选项
        val locationItem: ConstraintLayout
        val name: TextView
        init {
            locationItem = convertView.findViewById(R.id.location_item)
            name = convertView.findViewById(R.id.location_name)
        }
    }
}

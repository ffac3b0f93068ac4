/*
 * Loads the image at the given key into a list cell and opens ImagesActivity when the cell is
 * tapped. Each bind starts a new Glide load and replaces the click listener, so a recycled cell
 * sends the app and position it was most recently bound with.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.gamebooster.ImagesActivity
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.ybb.R
import com.bumptech.glide.Glide

class GameScreenshotViewHolder(private val context: Activity, private val view: View): RecyclerView.ViewHolder(view) {
    private val image:ImageView = view.findViewById(R.id.image)

    fun bindViewState(key:String,app: BaseApp,position:Int){
        Log.d("image###",key)
        Glide.with(context)
            .load(key)
            .placeholder(R.drawable.booster_icon_placeholder2)
            .into(image)
        image.setOnClickListener {
            // The viewer gets the package name, the cell position and a type tag: a HostApp gives
            // "HostApp", and any other BaseApp gives "DownloadApp".
            context.startActivity(
                Intent(context, ImagesActivity::class.java)
                    .putExtra(
                        "packageName",
                        app.packageName
                    ).putExtra(
                        "position",
                        position
                    ).putExtra(
                        "appType",
                        if (app is HostApp) "HostApp" else "DownloadApp"
                    )
            )
            // Zero for both the enter and exit animations turns off the transition.
            context.overridePendingTransition(0,0)
        }
    }
}

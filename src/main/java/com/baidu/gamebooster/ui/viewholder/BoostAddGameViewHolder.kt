/*
 * Makes the whole row a button that opens AddGameActivity.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.AddGameActivity
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BoostAddGameViewHolder(
    val context: Activity,
    view: View,
    private val fragment: Fragment
) : RecyclerView.ViewHolder(view) {
    init {
        view.setOnClickListener(View.OnClickListener {
            // The stat event is sent on the IO dispatcher in GlobalScope, so it outlives this
            // screen and does not delay the tap. Its errors are only printed, and the activity
            // starts without waiting for it.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    AppStat.eventCommonStatInfo(context,"page_booster","event_click_apply_add_local_game")
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            context.startActivity(Intent(context, AddGameActivity::class.java))
        })
    }
}

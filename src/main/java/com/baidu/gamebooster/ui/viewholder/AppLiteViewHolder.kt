/*
 * Binds one app entry in a RecyclerView row. It shows the app's name, shows an extra marker icon
 * only for HostApp entries, and sends taps on the icon, marker or name to GameDetailActivity. The
 * row's icon, button, button text and delete views are wrapped once in an AppLiteViewAppItemView
 * that this holder keeps across rebinds. That wrapper, the app and the page name then go to
 * AppCommon.handleBaseAppState, inside the fragment's lifecycle scope.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.widget.ProgressButton
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class AppLiteViewHolder(
    private val fragment: Fragment,
    private val context: Activity,
    private val view: View
) : RecyclerView.ViewHolder(view) {

    private var icon: ImageView = view.findViewById(R.id.icon)
    private var iconNs: ImageView = view.findViewById(R.id.ns_icon)
    private var name: TextView = view.findViewById(R.id.name)

    private var btn: ProgressButton = view.findViewById(R.id.btn)
    private var btnTv: TextView = view.findViewById(R.id.btn_text)
    private var delTv: TextView = view.findViewById(R.id.delete_download)

    private var appLiteAppItemView: AppItemView.AppLiteViewAppItemView? = null
    /**
     * Nothing happens when packageName is null. The appType extra is set only for H5App, HostApp
     * or DownloadApp, so any other BaseApp subtype opens the detail screen without it.
     */
    private fun gotoDetail(baseApp: BaseApp) {
        var packageName = baseApp.packageName
        if (packageName != null) {
            var intent = Intent(context, GameDetailActivity::class.java)
            intent.putExtra("app_package_name", packageName)

            when (baseApp) {
                is H5App -> intent.putExtra("appType", "H5App")
                is HostApp -> intent.putExtra("appType", "HostApp")
                is DownloadApp -> intent.putExtra("appType", "DownloadApp")
            }
            context?.startActivity(intent)
        }
    }

    fun bindViewState(baseApp: BaseApp, page: String) {
        name.text = baseApp.name
        iconNs.visibility = if (baseApp is HostApp) View.VISIBLE else View.GONE

        Log.d("###baseApp",baseApp.toString())
        // Listeners are reset on every bind, so a recycled row opens the app it shows now rather
        // than one bound earlier.
        icon.setOnClickListener { gotoDetail(baseApp) }
        iconNs.setOnClickListener { gotoDetail(baseApp) }
        name.setOnClickListener { gotoDetail(baseApp) }

        // Created on the first bind only; later binds reuse it, since the views it wraps belong to
        // this holder.
        if (appLiteAppItemView == null) {
            appLiteAppItemView = AppItemView.AppLiteViewAppItemView(context)
            appLiteAppItemView!!.icon = icon
            appLiteAppItemView!!.btn = btn
            appLiteAppItemView!!.btnTv = btnTv
            appLiteAppItemView!!.delTv = delTv
        }

        // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed. Any Exception thrown while handling the app state is printed and
        // not rethrown.
        fragment.lifecycleScope.launch {
            try {
                AppCommon.handleBaseAppState(baseApp, context, fragment, appLiteAppItemView!!,page)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

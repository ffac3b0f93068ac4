/*
 * Binds one app row of a RecyclerView: name, icon, rank badge, tags and a progress button, and
 * opens GameDetailActivity for the app's package when the icon or name is tapped. Views are looked
 * up once at construction. bindViewState resets the badge and wires the clicks, then launches a
 * coroutine in the fragment's lifecycleScope that fills the tags and passes button state to
 * AppCommon. Each bind cancels the previous bind's job, so a reused holder only shows the latest
 * app's results. setTop and showNsIcon are separate setters the caller applies after binding.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.widget.ProgressButton
import com.baidu.ybb.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppViewHolder(
    private val fragment: Fragment,
    private val context: Activity,
    view: View
) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.icon)
    private val topIc: ImageView = view.findViewById(R.id.ic_top)
    private val name: TextView = view.findViewById(R.id.name)
    private val btn: ProgressButton = view.findViewById(R.id.btn)
    private val btnTv: TextView = view.findViewById(R.id.btn_text)
    private val downloadInfo: TextView = view.findViewById(R.id.download_info)
    private val updateInfo: TextView = view.findViewById(R.id.update_info)
    private val deleteDownload: TextView = view.findViewById(R.id.delete_download)
    private val tag1: TextView = view.findViewById(R.id.tag1)
    private val tag2: TextView = view.findViewById(R.id.tag2)
    private val tag3: TextView = view.findViewById(R.id.tag3)
    private val line1: View = view.findViewById(R.id.line1)
    private val line2: View = view.findViewById(R.id.line2)
    private val nsIcon: ImageView = view.findViewById(R.id.ns_icon)

    /**
     * Download and update info start hidden; only the item view wrapper built in bindViewState,
     * which is passed to AppCommon, gets references to them.
     */
    init {
        downloadInfo.visibility = View.INVISIBLE
        updateInfo.visibility = View.INVISIBLE
    }

    /**
     * Values 1 to 3 show the matching rank badge, and any other value, such as 0 or 4, hides it.
     * Call this after bindViewState, because binding hides the badge again.
     */
    fun setTop(top: Int) {
        when (top) {
            1 -> {
                topIc.visibility = View.VISIBLE
                topIc.setImageResource(R.drawable.ic_top1)
            }

            2 -> {
                topIc.visibility = View.VISIBLE
                topIc.setImageResource(R.drawable.ic_top2)
            }

            3 -> {
                topIc.visibility = View.VISIBLE
                topIc.setImageResource(R.drawable.ic_top3)
            }

            else -> {
                topIc.visibility = View.GONE
            }
        }
    }

    fun showNsIcon(b: Boolean) {
        if (b) {
            nsIcon.visibility = View.VISIBLE
        } else {
            nsIcon.visibility = View.GONE
        }
    }

    private fun gotoDetail(baseApp: BaseApp) {
        // Without a package name a tap does nothing. A BaseApp that is none of the three subtypes
        // below still opens the detail screen, but with no appType extra.
        val packageName = baseApp.packageName ?: return

        val intent = Intent(context, GameDetailActivity::class.java)
        intent.putExtra("app_package_name", packageName)
        if (baseApp is HostApp) {
            intent.putExtra("appType", "HostApp")
        } else if (baseApp is H5App) {
            intent.putExtra("appType", "H5App")
        } else if (baseApp is DownloadApp) {
            intent.putExtra("appType", "DownloadApp")
        }
        context.startActivity(intent)
    }

    private var appViewAppItemView: AppItemView.AppViewAppItemView? = null
    private var bindJob: Job? = null

    fun bindViewState(
        baseApp: BaseApp,
        page: String
    ) {
        topIc.visibility = View.GONE
        name.text = baseApp.name

        icon.setOnClickListener {
            gotoDetail(baseApp)
        }
        name.setOnClickListener {
            gotoDetail(baseApp)
        }


        // Built once per holder and reused across binds, since it only wraps this holder's own
        // views; the non-null assertion in the coroutine depends on this assignment.
        if (appViewAppItemView == null) {
            appViewAppItemView = AppItemView.AppViewAppItemView(context).also {
                it.icon = icon
                it.btn = btn
                it.btnTv = btnTv
                it.delTv = deleteDownload
                it.downloadInfo = downloadInfo
                it.updateInfo = updateInfo
            }
        }
        // Cancel the earlier bind's work so that a slow lookup for the previous app cannot
        // overwrite this app's tags or button after the holder is recycled.
        bindJob?.cancel()
        bindJob = fragment.lifecycleScope.launch {
            // 处理标签
            when (baseApp) {
                is HostApp -> {
                    handleTags(app = baseApp, isShow =  true)
                }

                is H5App -> {
                    handleTags(app = baseApp, isShow =  true)
                }

                is DownloadApp -> {
                    // A download app whose status converts to 3 shows no tags; every other status
                    // shows them, as host and H5 apps do.
                    val downloadAppStatus = BoosterEngine.getDownloadAppStatus(baseApp).toInt()
                    if (downloadAppStatus == 3) {
                        handleTags(app = baseApp, isShow =  false)
                    } else {
                        handleTags(app = baseApp, isShow = true)
                    }
                }
            }
            // 处理按钮状态
            try {
                AppCommon.handleBaseAppState(
                    baseApp,
                    context,
                    fragment,
                    appViewAppItemView!!,
                    page
                )
            } catch (e: Exception) {
                // A failure here is only logged, and the tags already set stay as they are.
                e.printStackTrace()
            }
        }


    }


    // 默认不显示，第一个显示后，后面的都在前面一个基础上显示
    suspend fun handleTags(app: BaseApp, isShow: Boolean) {
        // Suspends while the repository lookup runs. It changes views, so it must run on the main
        // thread, as lifecycleScope does.
        val packageName = app.packageName
        if (!isShow || packageName == null) {
            tag1.visibility = View.GONE
            tag2.visibility = View.GONE
            tag3.visibility = View.GONE
            line1.visibility = View.GONE
            line2.visibility = View.GONE
            return
        }
        // Tags are looked up by package name; an app without one shows no tags.
        val tagsByKey = BoosterEngine.boosterAppRepository.getTagsByKey(packageName)
        // Reset everything first so that tags left by a previous app in this recycled holder do
        // not stay visible when the new list is shorter.
        tag1.visibility = View.GONE
        tag2.visibility = View.GONE
        tag3.visibility = View.GONE
        line1.visibility = View.GONE
        line2.visibility = View.GONE
        if (tagsByKey.isNotEmpty()) {
            // Example: two tags fill tag1 and tag2 with line1 between them; five tags still show
            // only the first three, joined by both lines.
            if (tagsByKey.size == 1) {
                tag1.visibility = View.VISIBLE
                tag1.text = tagsByKey[0].name
            } else if (tagsByKey.size == 2) {
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                line1.visibility = View.VISIBLE
                tag1.text = tagsByKey[0].name
                tag2.text = tagsByKey[1].name
            } else if (tagsByKey.size >= 3) {
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                tag3.visibility = View.VISIBLE
                line1.visibility = View.VISIBLE
                line2.visibility = View.VISIBLE
                tag1.text = tagsByKey[0].name
                tag2.text = tagsByKey[1].name
                tag3.text = tagsByKey[2].name
            }
        }
    }
}

/*
 * Shows one boostable app in a RecyclerView row: its name, icon, action button, chosen boost
 * location and, for one package, extra group and topic links. Each bind resets the row's views,
 * then work runs in a coroutine in the fragment's lifecycleScope. That coroutine wires the
 * location picker and chooses location visibility by the app's concrete type. It hands button and
 * download state to AppCommon through a shared AppItemView wrapper. Location changes are saved to
 * the repository and announced through one companion LiveData that every holder shares.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.G
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.FakeApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.data.bean.SpecialApp
import com.baidu.gamebooster.ui.dlg.BoosterLocationDialogManager
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.widget.ProgressButton
import com.baidu.gamebooster.viewmodel.BoostViewModel
import com.baidu.ybb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds the row's views for its whole life; bindViewState may run many times on the same holder as
 * rows are recycled.
 */
class BoostAppViewHolder(
    val context: Activity, view: View,
    val fragment: Fragment,
    private val viewModel: BoostViewModel,
) :
    RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.icon)
    val name: TextView = view.findViewById(R.id.name)
    private val btn: ProgressButton = view.findViewById(R.id.btn)
    private val btnTv: TextView = view.findViewById(R.id.btn_text)
    val location: LinearLayout = view.findViewById(R.id.boost_location)
    private val downloadInfo: TextView = view.findViewById(R.id.download_info)
    val locationName: TextView = view.findViewById(R.id.location_name)
    private val deleteDownload: TextView = view.findViewById(R.id.delete_download)
    private val updateInfo: TextView = view.findViewById(R.id.update_info)
    val nsIcon: ImageView = view.findViewById(R.id.ns_icon)
    val line: View = view.findViewById(R.id.line)
    val oneKeyAddGroup: TextView = view.findViewById(R.id.one_key_add_group)
    val boostTopic: TextView = view.findViewById(R.id.boost_topic)

    /**
     * Wraps the icon, button and download views for AppCommon; it is null until the first bind,
     * then reused by every later bind.
     */
    private var boostAppViewAppItemView:AppItemView.BoostAppViewAppItemView? = null


    /**
     * Hides these four views until binding decides; bindViewState sets the location row again on
     * every bind.
     */
    init {

        downloadInfo.visibility = View.INVISIBLE
        deleteDownload.visibility = View.INVISIBLE
        location.visibility = View.INVISIBLE
        updateInfo.visibility = View.INVISIBLE
    }

    /**
     * 展示 应用icon、应用按钮状态、应用名称、应用地址
     * 已安装应用如果已下载，不显示地址栏
     */
    fun bindViewState(baseApp: BaseApp,
                      page: String) {
        // 绑定条目控件
        if (boostAppViewAppItemView == null) {
            // Built only once per holder, because the wrapped views never change between binds.
            boostAppViewAppItemView = AppItemView.BoostAppViewAppItemView(context)
            boostAppViewAppItemView!!.icon = icon
            boostAppViewAppItemView!!.btn = btn
            boostAppViewAppItemView!!.btnTv = btnTv
            boostAppViewAppItemView!!.delTv = deleteDownload
            boostAppViewAppItemView!!.downloadInfo = downloadInfo
            boostAppViewAppItemView!!.updateInfo = updateInfo
        }
        // Cancelled when the fragment's lifecycle ends; any exception is printed and the row keeps
        // whatever state it reached.
        fragment.lifecycleScope.launch {
            try {

                name.text = baseApp.name
                // A recycled holder keeps the previous item's state, so these views are reset
                // first; otherwise a row that last showed the special package would still show its
                // group and topic links.
                location.visibility = View.INVISIBLE
                nsIcon.visibility = View.GONE
                line.visibility = View.GONE
                oneKeyAddGroup.visibility = View.GONE
                boostTopic.visibility = View.GONE

                // Null when the app has no current location or the key is not found in the
                // repository, which leaves the text empty.
                locationName.text = baseApp.currentLocation?.let {
                        BoosterEngine.boosterAppRepository
                            .getLocationByKey(it)?.name
                }

                // True only when the VPN is running and this exact app is the current booster app;
                // it is computed once per bind, so the listener below keeps this value until the
                // next bind.
                val isBoosterPageFree =
                        (BoosterEngine.isVpnRunning() && BoosterEngine.boosterAppRepository.getCurrentBoosterApp() != null)
                        && BoosterEngine.boosterAppRepository.getCurrentBoosterApp()!! == baseApp

                // Replaces any listener from an earlier bind, so each tap acts on the app bound
                // last.
                location.setOnClickListener {
                    fragment.lifecycleScope.launch {
                        try {
                            var flg = true

                            // Changing the location of the app being boosted first needs the user
                            // to accept a warning; accepting clears the current app and stops the
                            // VPN, and declining leaves flg false so no picker opens.
                            if (isBoosterPageFree) {
                                flg = CommonDialog.showChangeLocationWarningDialog(context)
                                if (flg) {
                                    // 停止加速游戏
                                    BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                                    BoosterEngine.stopVpn()
                                }
                            }
                            if (flg) {
                                // A null locations list throws here and is caught below, so no
                                // picker is shown.
                                BoosterLocationDialogManager.showBottomDialog(
                                    context,
                                    BoosterEngine.boosterAppRepository.getLocations(baseApp.locations!!),
                                    baseApp
                                ) {
                                    // The picker calls this with the selected location key as it.
                                    fragment.lifecycleScope.launch {
                                        try {
                                            locationName.text = BoosterEngine.boosterAppRepository
                                                .getLocationByKey(it)?.name
                                            // Tells observers of the shared event that a location
                                            // changed; the event carries no data.
                                            locationChangeEvent.postValue(Unit)

                                            // Stores the app, including its new location, so the
                                            // choice outlasts the row.
                                            BoosterEngine.boosterAppRepository.saveAppToDB(baseApp)

                                            AppStat.eventBoosterPageChangeLocation(context, page,
                                                baseApp.packageName!!, it)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Only this package gets the divider and the group and topic links; every other
                // package keeps them hidden by the reset above.
                if (baseApp.packageName == "com.tencent.jkchess") {
                    line.visibility = View.VISIBLE
                    oneKeyAddGroup.visibility = View.VISIBLE
                    boostTopic.visibility = View.VISIBLE
                    oneKeyAddGroup.setOnClickListener {
                        // Stat reporting runs on GlobalScope with the IO dispatcher, so it is not
                        // cancelled with the fragment, and its failures are only printed.
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                AppStat.eventCommonStatInfo(
                                    context, "page_booster",
                                    "event_click_booster_item_add_qq_group"
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The intent names no component, so if no installed app handles the URI,
                        // startActivity throws and a long toast is shown instead.
                        val i = Intent()
                        i.data =
                            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=https%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3DYOUR_GROUP_KEY%26authKey%3DYOUR_AUTH_KEY%26noverify%3D0%26group_code%3DYOUR_GROUP_CODE")
                        try {
                            context.startActivity(i)
                        } catch (e: Exception) {
                            Toast.makeText(context, "未安装QQ或安装的版本不支持", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                    boostTopic.setOnClickListener {
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                AppStat.eventCommonStatInfo(
                                    context,
                                    "page_booster",
                                    "event_click_booster_item_topic",
                                    HashMap<String, String>().also {
                                        it["topic"] = "yunding"
                                    })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // G.isTest picks the test or the live host, and a full-screen query
                        // parameter is appended before the web page is opened.
                        val link =
                            if (G.isTest(context)) "https://h5-test.example/h5app/teamfightTacticsAssistant/"
                            else "https://h5.example/h5app/teamfightTacticsAssistant/"
                        WebActivity.go(
                            context,
                            "",
                            "$link?winstyle=full_screen"
                        )
                    }
                }
                // Location visibility depends on the concrete app type; every branch passes the
                // shared wrapper to AppCommon to set button state.
                when (baseApp) {
                    is InstalledApp -> {
                        AppCommon.handleInstallApp(context, fragment,boostAppViewAppItemView!!, baseApp, page)
                        // With no download record the status is taken as 0.
                        val downloadApp = BoosterEngine.boosterAppRepository.getDownloadAppByPackageName(baseApp.packageName!!)
                        val downloadAppStatus: Byte =
                            if (downloadApp != null) BoosterEngine.getDownloadAppStatus(downloadApp) else 0
                        // Only a status other than 0 and -3 counts as downloaded; for example, no
                        // record gives 0, so hasDownloaded is false and the location row is shown.
                        val hasDownloaded = downloadAppStatus != (-3).toByte()
                                && downloadAppStatus != 0.toByte()
                        location.visibility = if (hasDownloaded) View.INVISIBLE else View.VISIBLE
                    }
                    is H5App -> {
                        location.visibility = View.VISIBLE
                        AppCommon.handleBaseAppState(baseApp, context,fragment, boostAppViewAppItemView!!, page)
                    }
                    is HostApp -> {
                        location.visibility = View.VISIBLE
                        // Host apps also show the extra icon that the reset above hid.
                        nsIcon.visibility = View.VISIBLE
                        AppCommon.handleBaseAppState(baseApp, context,fragment, boostAppViewAppItemView!!, page)
                    }

                    is FakeApp -> {
                        location.visibility = View.VISIBLE
                        AppCommon.handleBaseAppState(baseApp, context,fragment, boostAppViewAppItemView!!, page)
                    }
                    is SpecialApp -> {
                        location.visibility = View.VISIBLE
                        AppCommon.handleBaseAppState(baseApp, context,fragment, boostAppViewAppItemView!!, page)
                    }
                    else -> {
                        // Any other type keeps the location row hidden, as left by the reset
                        // above.
                        AppCommon.handleBaseAppState(baseApp, context,fragment, boostAppViewAppItemView!!, page)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object{
        /**
         * One LiveData shared by every holder and any observer; postValue lets it be set from any
         * thread.
         */
        val locationChangeEvent = MutableLiveData<Unit>()
    }
}

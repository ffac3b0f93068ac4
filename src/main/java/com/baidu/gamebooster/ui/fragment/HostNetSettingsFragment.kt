/*
 * Shows the booster's proxy network settings on a hotspot tab and a Wi-Fi tab, and tells the user
 * whether the connection is ready. initView binds the views and starts a 3-second hotspot-state
 * poll. It then looks up the boosted app and, if there is one, starts startFetchData. That call
 * fills both tabs from BoosterEngine.getNetSetting and checks isConfigured once a second, and each
 * check refreshes the status area through handleSwitchStatus. The tab clicks set isHotSpotsOn,
 * which decides whether the hotspot state or the Wi-Fi connection counts as success. Engine events
 * rerun these checks on network changes, and end the screen or cancel the fetch loop on stop
 * events.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.utils.NetworkUtils
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.BoosterViewModel
import com.baidu.ybb.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HostNetSettingsFragment : BaseFragment() {

    /**
     * Holds only the most recent startFetchData coroutine; a new call replaces the reference
     * without cancelling the earlier job, and BOOSTER_STOP_OK cancels whichever job is stored
     * here.
     */
    private var fetchDataJob: Job? = null
    /**
     * The endless hotspot polling coroutine from handleApStatus; it is cancelled in onDestroy.
     */
    private var fetchStatusJob: Job? = null
    private lateinit var boostBack: ImageView
    private lateinit var btnText: TextView
    private lateinit var hintText: TextView
    private lateinit var progress: ProgressBar
    private lateinit var statusText: TextView
    private lateinit var icDone: ImageView

    private lateinit var hotSpotsPort: TextView
    private lateinit var hotSpotsIp: TextView

    private lateinit var hotSpotsTabTv: TextView
    private lateinit var hotSpotsTabLine: View
    private lateinit var wifiTabTv: TextView
    private lateinit var wifiTabLine: View

    private lateinit var hotSpotsDetailBox: LinearLayout
    private lateinit var wifiDetailBox: ScrollView

    private lateinit var wifiPort: TextView
    private lateinit var wifiIp: TextView
    private lateinit var wifiConsoleIp: TextView
    private lateinit var wifiMask: TextView
    private lateinit var wifiDns: TextView
    private lateinit var wifiGateway: TextView
    private lateinit var viewGuide: TextView

    /**
     * The app being boosted, read once in initView; null there means the booster is not running
     * and the screen closes.
     */
    private var appInfo: BaseApp? = null
    private var viewModel = BoostViewModelFactory().create(BoosterViewModel::class.java)


    override fun initView(rootView: View) {
        boostBack = rootView.findViewById(R.id.boost_back)
        btnText = rootView.findViewById(R.id.btn_text)
        statusText = rootView.findViewById(R.id.status_text)
        hintText = rootView.findViewById(R.id.hint_text)
        progress = rootView.findViewById(R.id.progress)
        hotSpotsPort = rootView.findViewById(R.id.hot_spots_port);
        hotSpotsIp = rootView.findViewById(R.id.hot_spots_ip);

        hotSpotsTabTv = rootView.findViewById(R.id.hot_spots_tab_tv)
        hotSpotsTabLine = rootView.findViewById(R.id.hot_spots_tab_line)
        wifiTabTv = rootView.findViewById(R.id.wifi_tab_tv)
        wifiTabLine = rootView.findViewById(R.id.wifi_tab_line)

        hotSpotsDetailBox = rootView.findViewById(R.id.hot_spots_detail_box)
        wifiDetailBox = rootView.findViewById(R.id.wifi_detail_box)

        wifiPort = rootView.findViewById(R.id.wifi_port)
        wifiIp = rootView.findViewById(R.id.wifi_ip)
        wifiConsoleIp = rootView.findViewById(R.id.wifi_console_ip)
        wifiMask = rootView.findViewById(R.id.wifi_mask)
        wifiDns = rootView.findViewById(R.id.wifi_dns)
        wifiGateway = rootView.findViewById(R.id.wifi_gateway)

        viewGuide = rootView.findViewById(R.id.view_guide)
        icDone = rootView.findViewById(R.id.ic_done)

        // The done icon stays hidden until switchConnectSuccess shows it and switchConnectPending
        // hides it again.
        icDone.visibility = View.GONE

        boostBack.setOnClickListener {
            activity!!.finish()
        }


        btnText.setOnClickListener {
            activity!!.finish()
        }


        // Selects the hotspot tab: its underline and accent colour, with the Wi-Fi detail box
        // hidden. The Wi-Fi tab click does the mirror image inline rather than through a shared
        // helper.
        val initTab = {
            hotSpotsTabLine.visibility = View.VISIBLE
            wifiTabLine.visibility = View.INVISIBLE

            hotSpotsTabTv.setTextColor(ContextCompat.getColor(context!!, R.color.ybb_color))
            wifiTabTv.setTextColor(ContextCompat.getColor(context!!, R.color.tab_gray))

            hotSpotsDetailBox.visibility = View.VISIBLE
            wifiDetailBox.visibility = View.GONE

        }

        initTab()

        // The hotspot labels are polled from here on, independently of whether a boosted app
        // exists.
        handleApStatus(context!!, rootView)

        hotSpotsTabTv.setOnClickListener {
            // isHotSpotsOn must be set before handleSwitchStatus, because it picks which network
            // check decides success.
            isHotSpotsOn = true
            initTab()
            handleSwitchStatus()
        }


        wifiTabTv.setOnClickListener {

            isHotSpotsOn = false

            wifiTabLine.visibility = View.VISIBLE
            hotSpotsTabLine.visibility = View.INVISIBLE

            wifiTabTv.setTextColor(ContextCompat.getColor(context!!, R.color.ybb_color))
            hotSpotsTabTv.setTextColor(ContextCompat.getColor(context!!, R.color.tab_gray))

            hotSpotsDetailBox.visibility = View.GONE
            wifiDetailBox.visibility = View.VISIBLE

            // The Wi-Fi label is refreshed only here and on network change events, unlike the
            // polled hotspot label.
            handleWifiStatus(context!!, rootView)
            handleSwitchStatus()
        }

        viewGuide.setOnClickListener {
            context!!.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra(
                        "url",
                        "https://cdn.example/booster/h5/game_booster_switch.html"
                    )
                    .putExtra(
                        "title",
                        "热点加速教程"
                    )
            )
        }

        // Runs after the tab and hotspot setup. When no boosted app exists, the activity is
        // finished and a toast is shown using that activity as context.
        lifecycleScope.launch {
            appInfo = viewModel.getBoosterApp()
            if (appInfo != null) {
                Log.d("###fetch", "test")
                startFetchData(context!!)
            } else {
                activity!!.finish()
                Toast.makeText(activity!!, "加速器已经关闭", Toast.LENGTH_LONG).show()
            }
        }


        // Opens the system tether settings screen by explicit component; if no such activity
        // exists, startActivity throws and the catch only logs it.
        val openAp = rootView.findViewById<TextView>(R.id.btn_open_ap)
        openAp.setOnClickListener {
            try {
                val intent = Intent()
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.action = Intent.ACTION_MAIN
                val cn = ComponentName(
                    "com.android.settings",
                    "com.android.settings.TetherSettings"
                )
                intent.component = cn
                // This overwrites the ACTION_MAIN set above, so the intent is sent with
                // ACTION_VIEW plus the default category.
                intent.action = Intent.ACTION_VIEW
                startActivity(intent)
            } catch (e: Exception) {
                Log.e("###Exception", e.toString())
                e.printStackTrace()
            }
        }


        // On a network change refresh the state; if the network is gone, stop boosting and leave.
        BoosterEngine.networkChangeEvent.observe(this, Observer {
            // Each network event launches another startFetchData loop alongside any still running.
            lifecycleScope.launch {
                try {
                    handleWifiStatus(context!!, rootView)
                    startFetchData(context!!)
                    // Connectivity is checked one second after the refresh was started. If the
                    // device is still offline, the boosted app is cleared and the VPN stopped
                    // before the screen closes.
                    delay(1000)
                    if (!NetworkUtils.isNetworkConnected(context!!)) {
                        viewModel.setBoosterApp(null)
                        viewModel.stopVpn()
                        activity!!.finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })




        BoosterEngine.appBoostEvent.observe(this, Observer {
            lifecycleScope.launch {
                try {
                    // The event is compared by reference identity against the BoosterEvent
                    // constants.
                    if (it === BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER) {
                        activity!!.finish()
                    } else if (it === BoosterEvent.BOOSTER_STOP_OK) {
                        // Only the fetch loop is cancelled on a normal stop; the hotspot poll
                        // keeps running until onDestroy.
                        fetchDataJob?.let { job ->
                            if (job.isActive) {
                                job.cancel()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }


    override fun onDestroy() {
        super.onDestroy()
        // lifecycleScope is cancelled when the fragment is destroyed anyway, so this explicit
        // cancel only makes the stop of the endless poll visible here.
        fetchStatusJob?.let { job ->
            if (job.isActive) {
                job.cancel()
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_host_net_settings
    }


    /**
     * Shows exactly one of the two hotspot labels, chosen by NetworkUtils.isApOn; the "on" label
     * also warns that boosting may use mobile data.
     */
    private fun getApStatus(context: Context, rootView: View) {
        if (NetworkUtils.isApOn(context)) {
            rootView.findViewById<LinearLayout>(R.id.label_ap_status_no).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.label_ap_status_yes).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.label_ap_status_yes).text =
                "热点已开启，加速过程中会可能会消耗流量"
        } else {
            rootView.findViewById<LinearLayout>(R.id.label_ap_status_no).visibility =
                View.VISIBLE
            rootView.findViewById<TextView>(R.id.label_ap_status_yes).visibility = View.GONE
        }
    }

    // Polls the hotspot state every 3 seconds while the fragment's lifecycle scope is alive.
    private fun handleApStatus(context: Context, rootView: View) {
        try {
            // The outer try only guards launch itself. Cancelling the job makes delay throw
            // CancellationException, which the inner catch receives and prints, and that ends the
            // loop.
            fetchStatusJob = lifecycleScope.launch {
                try {
                    while (true) {
                        getApStatus(context, rootView)
                        Log.d("###lunxun", "test")
                        delay(3000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Called from the Wi-Fi tab click and on network changes; when Wi-Fi is connected, the current
     * network name is inserted into the "connected" label.
     */
    fun handleWifiStatus(context: Context, rootView: View) {
        try {
            if (NetworkUtils.isWifiConnected(context)) {
                val connectWifiName = NetworkUtils.getCurrentWifiName(context)
                Log.d("###wifiName", connectWifiName)
                rootView.findViewById<TextView>(R.id.label_wifi_status_no).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.label_wifi_status_yes).visibility = View.VISIBLE

                rootView.findViewById<TextView>(R.id.label_wifi_status_yes).text =
                    String.format("Wi-Fi已连接 %s", connectWifiName)
            } else {
                rootView.findViewById<TextView>(R.id.label_wifi_status_no).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.label_wifi_status_yes).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("###exception", e.toString())
        }
    }

    /**
     * Starts true to match the hotspot tab that initTab selects on entry.
     */
    private var isHotSpotsOn = true

    // Shows the net setting, then checks every second until the engine reports it is configured.
    fun startFetchData(context: Context) {
        try {
            fetchDataJob = lifecycleScope.launch {
                try {
                    // The settings are copied into the views once per call, before polling, so
                    // values the engine changes later appear only on the next call.
                    handleNetSetting()
                    while (true) {
                        if (isConfigured(context)) {
                            break
                        } else {
                            Log.d("###config", "test")
                            delay(1000)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun handleNetSetting() {
        val netSetting = BoosterEngine.getNetSetting()
        // A null setting leaves whatever the views already show.
        if (netSetting != null) {
            hotSpotsPort.text = netSetting.getProxyPort()
            hotSpotsIp.text = netSetting.getProxyIP()
            wifiPort.text = netSetting.getProxyPort()
            // The Wi-Fi IP field and the gateway field both show getGateway, while the hotspot tab
            // shows the proxy IP.
            wifiIp.text = netSetting.getGateway()
            wifiConsoleIp.text = netSetting.getConsoleIP()
            wifiMask.text = netSetting.getMask()
            wifiDns.text = netSetting.getDns()
            wifiGateway.text = netSetting.getGateway()
        }
    }

    private fun switchConnectSuccess() {
        statusText.text = "Switch已连接"
        hintText.text = "加速已启动！"
        progress.visibility = View.GONE
        icDone.visibility = View.VISIBLE
    }

    private fun switchConnectPending() {
        statusText.text = "等待Switch连接"
        hintText.text = "完成连接即可启动加速"
        progress.visibility = View.VISIBLE
        icDone.visibility = View.GONE
    }

    /**
     * Not configured always gives pending. When configured, the hotspot tab succeeds only if the
     * AP is on, and the Wi-Fi tab only if Wi-Fi is connected. Example: configured, Wi-Fi tab, no
     * Wi-Fi gives pending.
     */
    private fun handleSwitchStatus() {
        val isConfigured = BoosterEngine.isConfigured()
        val isApOn = NetworkUtils.isApOn(context!!)
        val isWifiConnected = NetworkUtils.isWifiConnected(context!!)

        if (!isConfigured) {
            switchConnectPending()
        } else {
            if (isHotSpotsOn) {
                if (isApOn) {
                    switchConnectSuccess()
                } else {
                    switchConnectPending()
                }
            } else {
                if (isWifiConnected) {
                    switchConnectSuccess()
                } else {
                    switchConnectPending()
                }
            }
        }

    }

    /**
     * Has a side effect: it redraws the status area, then returns the configured flag that was
     * read before handleSwitchStatus reads it again.
     */
    private fun isConfigured(context: Context): Boolean {
        val isConfigured = BoosterEngine.isConfigured()
        handleSwitchStatus()
        return isConfigured
    }

}

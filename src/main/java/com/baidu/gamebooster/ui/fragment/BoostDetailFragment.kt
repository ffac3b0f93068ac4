package com.baidu.gamebooster.ui.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.G
import com.baidu.gamebooster.HostNetSettingsActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.FakeApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.data.bean.SpecialApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.gamebooster.ui.other.AppNotification
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.BoosterViewModel
import com.baidu.ybb.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * 加速详情页：启动当前加速应用的VPN，显示延迟、丢包、优化率，切换节点，打开游戏，停止加速
 */
class BoostDetailFragment : BaseFragment() {

    var appInfo: BaseApp? = null
    var viewModel = BoostViewModelFactory().create(BoosterViewModel::class.java)
    var fetchDataJob: Job? = null

    var isNeedUpdateInstalledApp = false
    var isUserChangeBoostLocation = false
    var isOpenGameRecurrence = false
    var beforeChangeBoostLocationName = ""
    var afterChangeBoostLocationName = ""

    lateinit var boostBack: ImageView
    lateinit var boostName: TextView
    lateinit var boostLocationName: TextView
    lateinit var boostDelay: TextView
    lateinit var boostLoss: TextView
    lateinit var boostImprove: TextView
    lateinit var boostStartBtn: TextView
    lateinit var doubleChannelText: TextView
    lateinit var networkText: TextView
    lateinit var openGameLayout: View
    lateinit var openGameIma: ImageView
    lateinit var openGameTxt: TextView
    private lateinit var boostStatus: TextView
    private lateinit var boostCircle: ImageView
    private var circleAnimator: ObjectAnimator? = null

    override fun attachLayoutRes(): Int {
        return R.layout.layout_boost_detail
    }

    override fun initView(rootView: View) {
        boostBack = rootView.findViewById(R.id.boost_back)
        boostName = rootView.findViewById(R.id.boost_name)
        boostLocationName = rootView.findViewById(R.id.boost_location_name)
        boostDelay = rootView.findViewById(R.id.boost_delay)
        boostLoss = rootView.findViewById(R.id.boost_loss)
        boostImprove = rootView.findViewById(R.id.boost_improve)
        boostStartBtn = rootView.findViewById(R.id.boost_start_btn)
        doubleChannelText = rootView.findViewById(R.id.double_channel_text)
        networkText = rootView.findViewById(R.id.network_text)
        openGameLayout = rootView.findViewById(R.id.open_game_layout)
        openGameIma = rootView.findViewById(R.id.open_game_ima)
        openGameTxt = rootView.findViewById(R.id.open_game_txt)
        boostStatus = rootView.findViewById(R.id.boost_status)
        boostCircle = rootView.findViewById(R.id.boost_circle)

        boostLocationName.setOnClickListener(BoostDetailClickListener(this))
        boostStartBtn.setOnClickListener(GoGameClickListener(this))
        rootView.findViewById<View>(R.id.boost_stop).setOnClickListener(StopBoostClickListener(this))

        viewModel.appBoostEvent.observe(this, BoostEventObserver<BoosterEvent?>(this))
        BoosterEngine.networkChangeEvent.observe(this, BoostDetailObserver<Unit?>(this))

        lifecycleScope.launch {
            try {
                loadBoostDetail()
                handleCommonInfo()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加速节点：显示后启动VPN
     */
    suspend fun loadBoostDetailLocation() {
        handleCommonInfo()
        startVpnSafely()
    }

    /**
     * 启动VPN，按结果更新界面；失败时清除当前应用并关闭页面
     */
    suspend fun startVPN() {
        when (viewModel.startVpn(appInfo)) {
            BoosterEvent.BOOSTER_START_OK -> {
                G.isBoostAppSuccess = true
                lifecycleScope.launch {
                    startVpnSuccessStat(this@BoostDetailFragment)
                }
                Toast.makeText(requireContext(), "加速成功", Toast.LENGTH_SHORT).show()
                AppNotification.setBoostingAppNotification(requireContext(), appInfo!!)
                handleNormal()
                startFetchData()
                // 加速成功后自动打开游戏（我的页面开关）
                val isOpenGame = requireContext().getSharedPreferences("open_game", Context.MODE_PRIVATE)
                    .getBoolean("isOpenGame", false)
                if (isOpenGame && !isUserChangeBoostLocation) {
                    isOpenGameRecurrence = true
                    openGameLayout.visibility = View.VISIBLE
                    val countdown = Ref.IntRef()
                    countdown.element = 3
                    openGameTxt.text = getString(R.string.boost_open_game_txt, countdown.element)
                    lifecycleScope.launch {
                        OpenGameCountdown(this@BoostDetailFragment, countdown).execute()
                    }
                }
            }
            BoosterEvent.VPN_EXIT -> {
                G.isBoostAppSuccess = false
                // 切换节点时VPN退出，重新启动；否则加速已结束
                if (isUserChangeBoostLocation) {
                    startVpnAttempt(this)
                } else {
                    stopBoostAndFinish()
                }
            }
            BoosterEvent.BOOSTER_START_FAIL_NET -> {
                G.isBoostAppSuccess = false
                startVpnFailStat()
                Toast.makeText(requireContext(), "加速失败", Toast.LENGTH_SHORT).show()
                stopBoostAndFinish()
            }
            BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER -> {
                // BoostEventObserver shows the other-device dialog and closes the screen.
                G.isBoostAppSuccess = false
                viewModel.setBoosterApp(null)
                viewModel.stopVpn()
            }
            else -> {
                G.isBoostAppSuccess = false
                stopBoostAndFinish()
            }
        }
    }

    private suspend fun stopBoostAndFinish() {
        viewModel.setBoosterApp(null)
        viewModel.stopVpn()
        handleScreenOff()
        requireActivity().finish()
    }

    /**
     * 每秒刷新延迟、丢包、优化率和双通道网络
     */
    fun startFetchData() {
        fetchDataJob?.cancel()
        fetchDataJob = lifecycleScope.launch {
            try {
                while (true) {
                    val boosterInfo = viewModel.fetchBoosterInfo()
                    boostDelay.text = boosterInfo.latency.toString()
                    boostLoss.text = boosterInfo.loss.toString()
                    boostImprove.text = boosterInfo.optimizeRate.toString()
                    val wifi = viewModel.isWifiAvailable
                    val cell = viewModel.isCellAvailable
                    networkText.text = if (wifi && cell) {
                        "Wi-Fi + 4G"
                    } else if (wifi) {
                        "Wi-Fi"
                    } else if (cell) {
                        "4G"
                    } else {
                        ""
                    }
                    delay(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加速中
     */
    fun handleNormal() {
        circleAnimator?.cancel()
        boostStatus.text = getString(R.string.boost_detail_boosting)
    }

    /**
     * 启动前的初始状态
     */
    fun handleReset() {
        fetchDataJob?.cancel()
        boostStatus.text = getString(R.string.boost_detail_starting)
        boostDelay.text = "0"
        boostLoss.text = "0"
        boostImprove.text = "0"
    }

    /**
     * 启动中的圆圈动画
     */
    fun handleNumAnim() {
        circleAnimator?.cancel()
        circleAnimator = ObjectAnimator.ofFloat(boostCircle, "rotation", 0f, 360f).also {
            it.duration = 1000
            it.repeatCount = ValueAnimator.INFINITE
            it.interpolator = LinearInterpolator()
            it.addListener(CircleAnimatorListener())
            it.start()
        }
    }

    /**
     * 停止加速后的界面
     */
    fun handleScreenOff() {
        fetchDataJob?.cancel()
        circleAnimator?.cancel()
        isOpenGameRecurrence = false
        openGameLayout.visibility = View.GONE
        openGameIma.clearAnimation()
        boostStatus.text = getString(R.string.boost_detail_stopped)
    }

    /**
     * 双通道开关恢复为我的页面记录的原始状态
     */
    fun resetDoubleChannelData() {
        val sprefs = requireContext().getSharedPreferences("double_channel", Context.MODE_PRIVATE)
        sprefs.edit()
            .putBoolean("double_channel_switch", sprefs.getBoolean("origin_double_channel_switch", true))
            .apply()
    }

    /**
     * 打开游戏：按应用类型打开游戏、网页、热点设置或回到桌面
     */
    fun goGame() {
        try {
            when (val app = appInfo) {
                is HostApp -> startActivity(Intent(requireContext(), HostNetSettingsActivity::class.java))
                is H5App -> viewModel.openWeb(requireContext(), app.url!!, app.name!!)
                is FakeApp, is SpecialApp -> startActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                is InstalledApp -> AppUtils.openApp(requireContext(), app.packageName!!)
                is DownloadApp -> if (isNeedUpdateInstalledApp) {
                    AppUtils.openApp(requireContext(), app.packageName!!)
                } else {
                    Toast.makeText(requireContext(), "游戏未下载", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 本应用是否不在前台
     */
    fun isBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = activityManager.runningAppProcesses ?: return true
        for (process in processes) {
            if (process.processName == context.packageName) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        circleAnimator?.cancel()
    }
}

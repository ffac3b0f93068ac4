/*
 * Builds the user's profile and settings screen. initView binds the views and wires each row to an
 * analytics event, another screen or a preference toggle, and every resume refreshes that state.
 * Three switches are backed by the preference files "double_channel", "float" and "open_game".
 * Each is read to set its switch and written when the user changes it, and the float one is also
 * passed to BoosterMenu. Login state from the SDK singleton decides whether the profile shows a
 * name and avatar or a login prompt. onResume starts a one-second polling coroutine for the float
 * switch and onPause cancels it, so the two must stay paired.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.DoubleChannelActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.SettingsActivity
import com.baidu.gamebooster.ShareActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppFeedback
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boostertranslate.BoosterTranslate
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.helper.UserIdCardHelper
import com.baidu.gamebooster.share.ShareInfo
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import com.brivitor.sdk.BriviTorSdk

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {

    private lateinit var userLayout: RelativeLayout
    private lateinit var userIcon: ImageView
    private lateinit var userName: TextView
    private lateinit var userId: TextView
    private lateinit var floatSwitch: Switch
    private lateinit var floatWindowLayout: LinearLayout
    private lateinit var doubleChannelSwitch: Switch
    private lateinit var openGameSwitch: Switch
    private lateinit var userIdentityStatus: TextView
    private lateinit var useExplain: LinearLayout
    /**
     * Handle to the float-switch polling loop. It is non-null only between onResume and onPause
     * and is replaced on every resume.
     */
    private var pollJob: Job? = null

    override fun attachLayoutRes(): Int = R.layout.layout_mine

    override fun initView(rootView: View) {
        userLayout = rootView.findViewById(R.id.ll_user_info)
        userIcon = rootView.findViewById(R.id.riv_user_icon)
        userName = rootView.findViewById(R.id.tv_username)
        userId = rootView.findViewById(R.id.tv_user_id)
        floatWindowLayout = rootView.findViewById(R.id.ball)
        doubleChannelSwitch = rootView.findViewById(R.id.double_channel_switch)
        openGameSwitch = rootView.findViewById(R.id.open_game_switch)
        useExplain = rootView.findViewById(R.id.use_explain)

        userIdentityStatus = rootView.findViewById(R.id.tv_user_identity_status)
        // This must come after doubleChannelSwitch is looked up, because it sets that switch's
        // checked state from the stored value.
        handleDCStatusText()

        //双通道加速开关
        doubleChannelSwitch.setOnClickListener(View.OnClickListener {
            // Analytics runs in its own coroutine with exceptions printed, so a failed report does
            // not break the toggle below.
            lifecycleScope.launch {
                try {
                    AppStat.eventCommonStatInfo(requireContext(),
                        "page_mine",
                        "event_click_double_channel_switch")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            var sharedPreferences = requireContext().getSharedPreferences("double_channel", Context.MODE_PRIVATE)
            var editor = sharedPreferences.edit()
            val isBallOpen = sharedPreferences.getBoolean("double_channel_switch", true)
            //记录原始的switch状态值
            editor.putBoolean("origin_double_channel_switch", isBallOpen)
            editor.apply()
            // A Switch flips itself before its click listener runs, so the stored value is
            // restored here first. The branch below then decides the new state from the
            // preference, not from the widget. A missing key counts as on.
            doubleChannelSwitch.setChecked(isBallOpen)

            //关闭
            if (isBallOpen) {
                // Turning the feature off needs no confirmation: both keys are cleared and a toast
                // is shown.
                editor.putBoolean("double_channel_switch", false)
                editor.putBoolean("origin_double_channel_switch", false)
                editor.apply()
                doubleChannelSwitch.setChecked(false)

                Toast.makeText(getContext(), "双通道加速已关闭", Toast.LENGTH_SHORT).show()

            } else {
                // Turning it on waits for the confirmation dialog. Until the user accepts, the
                // switch stays unchecked and nothing is written, so cancelling leaves the feature
                // off.
                lifecycleScope.launch {
                    val isConfirm = CommonDialog.showConfirmOpenDoubleChannelDialog(requireContext())
                    if (isConfirm) {
                        editor.putBoolean("double_channel_switch", true)
                        editor.putBoolean("origin_double_channel_switch", true)
                        editor.apply()
                        // 通道开启成功
                        doubleChannelSwitch.setChecked(true)
                        CommonDialog.showCommonDialog1(requireContext(),
                            "开启成功", "成功开启双通道加速模式！请保持Wi-Fi和4G同时开启。",
                            "我知道了",false)

                    }
                }

            }
        })

        useExplain.setOnClickListener {
            lifecycleScope.launch {
                try {
                    AppStat.eventCommonStatInfo(requireContext(),
                        "page_mine",
                        "event_click_use_explain")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val url =
                "https://www.service.example/phone/FAQS.html?userid=null&platform=null&sessionId=null&accessToken=null"
            WebActivity.go(requireContext(), "加速器使用说明", url)
        }

        rootView.findViewById<ImageView>(R.id.double_channel_icon).setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), DoubleChannelActivity::class.java))
        }

        // The floating-window row appears only when the repository returns exactly the string
        // "true". Any other value hides it.
        if (BoosterEngine.boosterAppRepository
                .getAssistiveTouch() == "true"
        ) {
            floatWindowLayout.visibility = View.VISIBLE
        } else {
            floatWindowLayout.visibility = View.GONE
        }
        // The profile block is shown only on devices the SDK reports as needing login.
        if (!BriviTorSdk.getInstance().thisDeviceNeedLogin()) {
            userLayout.visibility = View.GONE
        } else {
            userLayout.visibility = View.VISIBLE
        }
        // Tapping the avatar, the name or the id starts the SDK login flow only when no user is
        // logged in. Once logged in, these taps do nothing.
        userIcon.setOnClickListener(View.OnClickListener {
            //未登录，则跳到登录页面
            if (BriviTorSdk.getInstance().isUserNotLogin) {
                BriviTorSdk.getInstance().login(getActivity(), null)
            }
        })

        userName.setOnClickListener(View.OnClickListener {
            //未登录，则跳到登录页面
            if (BriviTorSdk.getInstance().isUserNotLogin) {
                BriviTorSdk.getInstance().login(getActivity(), null)
            }
        })

        userId.setOnClickListener(View.OnClickListener {
            //未登录，则跳到登录页面
            if (BriviTorSdk.getInstance().isUserNotLogin) {
                BriviTorSdk.getInstance().login(getActivity(), null)
            }
        })

        rootView.findViewById<View>(R.id.help).setOnClickListener {
            lifecycleScope.launch {
                try {
                    AppStat.eventCommonStatInfo(requireContext(),
                        "page_mine",
                        "event_click_help")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            AppFeedback.goFeedback(requireContext());
        }

        rootView.findViewById<ImageView>(R.id.float_question_icon).setOnClickListener {
            WebActivity.go(requireContext(),
                "悬浮球介绍",
                "https://hd.service.example/h5app/floating/index.html")
        }


        floatSwitch = rootView.findViewById(R.id.float_switch)
        var preference = requireContext().getSharedPreferences("float", Context.MODE_PRIVATE)
        // Defaults to off when the preference has never been written.
        var b = preference.getBoolean("isBallOpen", false)
        floatSwitch.setChecked(b)
        floatSwitch.setOnCheckedChangeListener { compoundButton, check ->
            if (!floatSwitch.isPressed) {
                return@setOnCheckedChangeListener
            }
            lifecycleScope.launch {
                try {
                    AppStat.eventCommonStatInfo(requireContext(),
                        "page_mine",
                        "event_click_float_switch")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            lifecycleScope.launch {
                try {
                    // The switch ends up showing the value openMenuAtMine returns, not the
                    // requested one. If that call throws, the switch keeps the state the touch
                    // gave it.
                    floatSwitch.setChecked(BoosterMenu.openMenuAtMine(requireActivity(),
                        check))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        var openGamePreference = requireContext().getSharedPreferences("open_game", Context.MODE_PRIVATE)
        var isOpenGame = openGamePreference.getBoolean("isOpenGame", false)
        openGameSwitch.setChecked(isOpenGame)
        openGameSwitch.setOnCheckedChangeListener { compoundButton, check ->
            lifecycleScope.launch {
                try {
                    AppStat.eventCommonStatInfo(requireContext(),
                        "page_mine",
                        "event_click_open_game_switch")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only touches are saved to "isOpenGame". The initial setChecked above returns here
            // without writing.
            if (!openGameSwitch.isPressed) {
                return@setOnCheckedChangeListener
            }
            var sharedPreferences = requireContext().getSharedPreferences("open_game", Context.MODE_PRIVATE)
            var edit = sharedPreferences.edit()
            edit.putBoolean("isOpenGame", check)
            edit.apply()
        }

        rootView.findViewById<LinearLayout>(R.id.setting)
            .setOnClickListener(View.OnClickListener {
                lifecycleScope.launch {
                    try {
                        AppStat.eventCommonStatInfo(requireContext(),
                            "page_mine",
                            "event_click_setting")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                requireContext().startActivity(Intent(requireContext(), SettingsActivity::class.java))
            })

        rootView.findViewById<LinearLayout>(R.id.share)
            .setOnClickListener(View.OnClickListener {
                var shareUrl = "https://www.landing.example/lander/jsq/jsq.htm";
                // When G.isTest reports a test environment, a different landing page is shared.
                if (G.isTest(requireContext())) {
                    shareUrl = "http://gztest.service.example/lander/mobile/jsq/jsq.htm";
                }
                val shareInfo = ShareInfo("邀您使用免费加速器",
                    "超多游戏支持加速，海量加速节点，国内外手游想玩就玩",
                    shareUrl,
                    "https://file.service.example/booster/android/image/mfjs.jpg")

                // ShareInfo reaches ShareActivity as the "shareInfo" extra.
                val intent = Intent(requireContext(), ShareActivity::class.java)
                intent.putExtra("shareInfo", shareInfo)
                requireContext().startActivity(intent)
            })
    }

    override fun onResume() {
        super.onResume()

        // Re-read on every resume so the switch matches the stored value after the user returns
        // from other screens.
        handleDCStatusText()

        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(), "page_mine")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        pollJob = lifecycleScope.launch {
            try {
                // Re-reads "isBallOpen" every second so the switch follows changes made outside
                // this screen. The loop runs until the coroutine is cancelled in onPause.
                // The isPressed guard keeps these updates from calling the menu again.
                while (true) {
                    var b = requireContext().getSharedPreferences("float", Context.MODE_PRIVATE)
                        .getBoolean("isBallOpen",
                            false)
                    floatSwitch.setChecked(b)
                    delay(1000)
                }
            } catch (e: Exception) {
                // Cancelling in onPause throws CancellationException out of delay, so this catch
                // also runs on every normal pause.
                e.printStackTrace()
            }

        }

        // Runs on every resume so the profile reflects the current login state each time the
        // screen returns.
        initUserInfo()

        BoosterMenu.onMineFragmentResume()
        BoosterMenu.checkTwoPermissionOnResume()
    }

    override fun onPause() {
        super.onPause()
        // Stops the polling loop started in onResume. Clearing the field means no finished job is
        // kept.
        pollJob?.cancel()
        pollJob = null
        AppStat.onPageEnd(requireContext(), "page_mine")
    }

    override fun onStop() {
        super.onStop()
        // Switching state is reset whenever the screen stops, unless
        // BoosterTranslate.requestAlertWindowPermissionProcess is set.
        if (!BoosterTranslate.requestAlertWindowPermissionProcess) {
            BoosterTranslate.resetSwitchingFuncState()
        }
    }

    private fun initUserInfo() {
        // isUserNotLogin is negated, so this branch is the logged-in case.
        if (!BriviTorSdk.getInstance().isUserNotLogin) {
            var userNickName: String = ""
            var userIconUrl = ""
            var userPhoneNumber: String = ""

            val userInfoBean = BriviTorSdk.getInstance().userInfo
            if (userInfoBean != null) {
                userNickName = userInfoBean.nickName
                userIconUrl = userInfoBean.headimgurl
                // A null phone number becomes an empty string, so the TextUtils checks below treat
                // it as absent.
                userPhoneNumber = if (userInfoBean.mobilePhone == null) "" else userInfoBean.mobilePhone
            }

            //取用户的手机号加*显示
            if (TextUtils.isEmpty(userNickName) && !TextUtils.isEmpty(userPhoneNumber)) {
                // With no nickname, the phone number is shown with its middle four digits masked.
                // The regex keeps the first three and last four digits of an 11-digit run, so
                // 12345678901 becomes 123****8901. A number without 11 consecutive digits is shown
                // unchanged.
                userNickName = userInfoBean.mobilePhone.replace(
                    Regex("(\\d{3})\\d{4}(\\d{4})"),
                    "$1****$2"
                )
            }
            userName.setText(userNickName)
            // The id line is hidden when logged in and shown only alongside the login prompt.
            userId.setVisibility(View.GONE)
            if (TextUtils.isEmpty(userIconUrl)) {
                // context?.let skips the image load when the fragment has no context.
                context?.let {
                    Glide.with(it)
                        .load(it.getDrawable(R.drawable.icon_user_no_login))
                        .into(userIcon)
                }
            } else {
                context?.let {
                    // The default head image covers loading, a failed load and a null URL.
                    Glide.with(it)
                        .load(userIconUrl)
                        .error(R.drawable.user_icon_default_head)
                        .placeholder(R.drawable.user_icon_default_head)
                        .fallback(R.drawable.user_icon_default_head)
                        .into(userIcon)
                }
            }

            lifecycleScope.launch {
                // The verification label is hidden while the lookup runs, so it appears only once
                // the stored result says the user is not verified.
                handlerUserIdCardStatus(true)
                // The async returns 1 as soon as findIdCardInfo finishes, so the check below
                // passes whenever the lookup completes. If the lookup throws, await rethrows and
                // the status is not updated.
                val isSuccess = async {
                    UserIdCardHelper.findIdCardInfo(requireContext())
                    1
                }
                if (isSuccess.await() == 1) {
                    var userInfoBean = BriviTorSdk.getInstance().userInfo
                    // Verification is read from the "user_id_card" file under a key ending in the
                    // user's uniqueId, so each account has its own flag. A missing key counts as
                    // not verified.
                    val isUserAuthentication =
                        requireContext().getSharedPreferences("user_id_card", Context.MODE_PRIVATE)
                            .getBoolean("isUserAuthentication${userInfoBean?.uniqueId}", false)
                    handlerUserIdCardStatus(isUserAuthentication)
                }
            }


        } else {
            // Logged-out users never see the verification label.
            handlerUserIdCardStatus(true)
            userName.setText("点击登录")
            userId.setVisibility(View.VISIBLE)
            context?.let {
                Glide.with(it)
                    .load(it.getDrawable(R.drawable.icon_user_no_login))
                    .into(userIcon)
            }
        }
    }

    /**
     * Called from initView and onResume. It loads the double-channel state, defaulting to on, and
     * mirrors it into "origin_double_channel_switch". It then sets the switch, and setChecked does
     * not fire the click listener.
     */
    private fun handleDCStatusText() {
        //查询是否开启双通道加速
        var sharedPreferences = requireContext().getSharedPreferences("double_channel", Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()
        val isBallOpen = sharedPreferences.getBoolean("double_channel_switch", true)
        //记录原始的switch状态值
        editor.putBoolean("origin_double_channel_switch", isBallOpen)
        editor.apply()
        doubleChannelSwitch.setChecked(isBallOpen)
    }

    /**
     * 处理用户实名认证的结果
     */
    fun handlerUserIdCardStatus(isSubmitIdCard: Boolean) {
        // true hides the label and false shows it. Callers pass true both while the lookup is
        // pending and when the user is logged out.
        if (isSubmitIdCard) {
            userIdentityStatus.visibility = View.GONE
        } else {
            userIdentityStatus.visibility = View.VISIBLE
        }
    }
}

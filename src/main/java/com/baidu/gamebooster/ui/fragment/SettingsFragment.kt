/*
 * Builds the settings screen: rows open the about page, the two agreements, an identity check and
 * a cache clear, and a logout label ends the session. initView binds every view, sets visibility
 * from BriviTorSdk login state and wires the listeners. It must run before handleIdentityStatus,
 * which reads the lateinit status label. The verified flag lives in the "user_id_card" preferences
 * under a key built from the user's unique id. That flag is re-read on first show, after an SDK
 * login and after a successful identity dialog, while onResume and onPause bracket the page for
 * AppStat.
 */
package com.baidu.gamebooster.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.AboutActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.UserIdentityActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.base.BaiduAgreement
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.sourcedata.BoosterConfigDataSource
import com.baidu.gamebooster.boosterengine.data.sourcedata.InstalledAppDataSource
import com.baidu.gamebooster.helper.UserIdCardHelper
import com.baidu.gamebooster.ui.dlg.UserIdCardDialogManager
import com.baidu.ybb.R
import com.brivitor.sdk.LoginBriviTorCallback
import com.brivitor.sdk.BriviTorSdk
import com.brivitor.sdk.user.bean.LoginErrorBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SettingsFragment: BaseFragment() {
    /**
     * Every view field is lateinit and filled only in initView, so touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var boostBack: ImageView
    private lateinit var aboutBox:LinearLayout
    private lateinit var clearCache:LinearLayout
    private lateinit var userAgreement:LinearLayout
    private lateinit var privacyAgreement:LinearLayout
    private lateinit var identityLayout:LinearLayout
    private lateinit var tvIdentityStatus:TextView
    private lateinit var tvLoginOut:TextView

    override fun initView(rootView: View){
        boostBack = rootView.findViewById(R.id.boost_back)
        aboutBox = rootView.findViewById(R.id.about)
        clearCache = rootView.findViewById(R.id.clear_cache)
        userAgreement = rootView.findViewById(R.id.user_agreement)
        privacyAgreement = rootView.findViewById(R.id.privacy_agreement)
        identityLayout = rootView.findViewById(R.id.identity)
        tvIdentityStatus = rootView.findViewById(R.id.tv_user_identity_status)
        tvLoginOut = rootView.findViewById(R.id.tv_login_out)

        // The identity row appears only on devices where the SDK says login is required.
        if (!BriviTorSdk.getInstance().thisDeviceNeedLogin()){
            identityLayout.visibility = View.GONE
        }else {
            identityLayout.visibility = View.VISIBLE
        }

        boostBack.setOnClickListener {
            requireActivity().finish()
        }

        aboutBox.setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), AboutActivity::class.java))
        }

        userAgreement.setOnClickListener {
            BaiduAgreement.openUserAgreement(requireContext())
        }

        privacyAgreement.setOnClickListener {
            BaiduAgreement.openPrivacyAgreement(requireContext())
        }

        identityLayout.setOnClickListener {
            // The SDK login flow starts only when the user is logged out and the device requires
            // login; in every other case the click goes to the stored verification check.
            if (BriviTorSdk.getInstance().isUserNotLogin() && BriviTorSdk.getInstance().thisDeviceNeedLogin()){
                BriviTorSdk.getInstance().login(activity as Activity, object : LoginBriviTorCallback{
                    override fun onComplete() {
                        // lifecycleScope ties this work to the fragment, so it is cancelled if the
                        // fragment is destroyed before the login callback's work finishes.
                        lifecycleScope.launch {
                            try {
                                // Login state is read again here so the logout label matches the
                                // outcome of the login just completed.
                                if (BriviTorSdk.getInstance().isUserNotLogin()){
                                    tvLoginOut.visibility = View.GONE
                                }else {
                                    tvLoginOut.visibility = View.VISIBLE
                                }
                                //请求接口，查询用户身份认证信息
                                val findResult = async {
                                    //请求数据
                                    UserIdCardHelper.findIdCardInfo(requireContext())
                                    1
                                }

                                // await suspends until the block, including findIdCardInfo, has
                                // returned, so the status label is refreshed only after the lookup
                                // call ends.
                                if (findResult.await() == 1){
                                    //更新状态
                                    handleIdentityStatus()
                                }
                            }catch (e: Exception){

                            }
                        }
                    }

                    override fun onError(p0: LoginErrorBean?) {

                    }

                })
            }else {
                //判断是否认证，若用户未认证，弹出认证对话框，否则，进入认证界面
                if (!requireContext().getSharedPreferences("user_id_card", android.content.Context.MODE_PRIVATE)
                        .getBoolean("isUserAuthentication"+BriviTorSdk.getInstance().userInfo?.uniqueId, false)){

                    // The stat event goes to GlobalScope on the IO dispatcher, so it does not
                    // block the click and is not cancelled with the fragment.
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            AppStat.eventCommonStatInfo(requireContext(), "page_settings", "event_show_user_identity_auth_dia")
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }

                    // The listener passes no result; handleIdentityStatus reads the verified flag
                    // from preferences again.
                    UserIdCardDialogManager.showIdCardDialog(requireContext(), object : UserIdCardDialogManager.IdCardSuccessListener{
                        override fun successAuth() {
                            handleIdentityStatus()
                        }

                    })

                }else {
                    // Users already marked verified skip the dialog and open UserIdentityActivity.
                    requireContext().startActivity(Intent(requireContext(), UserIdentityActivity::class.java))
                }

            }
        }

        // Both data source caches are cleared before the toast, so the toast follows the clear
        // calls.
        clearCache.setOnClickListener {
            BoosterConfigDataSource.clearCache(requireContext())
            InstalledAppDataSource.clearCache()
            Toast.makeText(requireContext(), "已清除缓存", Toast.LENGTH_SHORT).show()
        }

        // Initial logout label state; the login callback and the logout click change it later.
        if (BriviTorSdk.getInstance().isUserNotLogin()){
            tvLoginOut.visibility = View.GONE
        }else {
            tvLoginOut.visibility = View.VISIBLE
        }
        tvLoginOut.setOnClickListener {
            // The VPN is stopped and G.isBoostAppSuccess cleared before loginOut, so a boost does
            // not keep running into a logged-out session; the activity is then finished.
            if(BoosterEngine.isVpnRunning()) {
                //停止加速
                BoosterEngine.stopVpn()
                G.isBoostAppSuccess = false
            }
            BriviTorSdk.getInstance().loginOut()
            tvLoginOut.visibility = View.GONE
            //finish
            requireActivity().finish()
        }

        //判断用户是否已认证
        handleIdentityStatus()
    }


    /**
     * 改变认证状态
     */
    fun handleIdentityStatus(){
        // Logged-out users see no status text at all.
        if (BriviTorSdk.getInstance().isUserNotLogin()){
            tvIdentityStatus.visibility = View.GONE
        }else {
            // The key is "isUserAuthentication" followed by uniqueId; a null userInfo turns the
            // suffix into the text "null", and a missing key reads as false, giving the unverified
            // text and color.
            tvIdentityStatus.visibility = View.VISIBLE
            //1. 判断是否是已认证用户
            if (requireContext().getSharedPreferences("user_id_card", android.content.Context.MODE_PRIVATE)
                    .getBoolean("isUserAuthentication"+BriviTorSdk.getInstance().userInfo?.uniqueId, false)){
                //已认证，展示已认证文案,颜色
                tvIdentityStatus.text = "已认证"
                tvIdentityStatus.setTextColor(resources.getColor(R.color.bar_text_color))
            }else {
                tvIdentityStatus.text = "未认证"
                tvIdentityStatus.setTextColor(resources.getColor(R.color.status_color))
            }
        }

    }

    /**
     * 记录双通道开关的原始状态
     */
    fun handleDCStatusText(){
        //判断双通道开关的状态
        val sp = requireContext().getSharedPreferences("double_channel", Context.MODE_PRIVATE)
        // Copies the current switch value, true when never set, into origin_double_channel_switch
        // in the same file; apply writes it asynchronously.
        val e = sp.edit()
        val doubleChannelSwitch = sp.getBoolean("double_channel_switch", true)
        e.putBoolean("origin_double_channel_switch", doubleChannelSwitch)
        e.apply()
    }

    /**
     * Layout inflated for this fragment by BaseFragment.
     */
    override fun attachLayoutRes(): Int {
        return R.layout.layout_settings
    }

    override fun onResume() {
        super.onResume()
        // Page start is reported inside lifecycleScope, and any exception is printed rather than
        // allowed to crash the resume.
        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(), "page_settings")
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume so AppStat sees matching start and end events for
        // "page_settings".
        AppStat.onPageEnd(requireContext(), "page_settings")
    }
}

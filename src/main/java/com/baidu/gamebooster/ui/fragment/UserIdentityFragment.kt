/*
 * Displays the signed-in user's stored identity card name and number, and reports page start and
 * end events for analytics. Both values come from the "user_id_card" shared preferences. Their
 * keys are a fixed prefix joined to the user's uniqueId from the SDK singleton. onResume and
 * onPause bracket the visible period with the same page name.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.base.AppStat
import com.baidu.ybb.R
import com.brivitor.sdk.BriviTorSdk
import kotlinx.coroutines.launch

class UserIdentityFragment: BaseFragment() {

    private lateinit var boostBack: ImageView
    private lateinit var tvUserIdentity: TextView
    private lateinit var tvUserName: TextView

    override fun attachLayoutRes(): Int {
        return R.layout.layout_user_identity
    }

    override fun initView(rootView: View) {
        boostBack = rootView.findViewById(R.id.boost_back)
        tvUserName = rootView.findViewById(R.id.tv_user_name)
        tvUserIdentity = rootView.findViewById(R.id.tv_user_identity)

        val briviTorSdk = BriviTorSdk.getInstance()
        val userInfoBean = briviTorSdk.getUserInfo()
        // If getUserInfo() returns null, Kotlin concatenation turns the key into "idCardnull". A
        // missing entry falls back to an empty string, so the field shows blank.
        val idCard = requireContext().getSharedPreferences("user_id_card", Context.MODE_PRIVATE)
            .getString("idCard"+userInfoBean?.uniqueId, "")
        // This uses the same per-user key scheme as above, with the "idCardName" prefix.
        val idCardName = requireContext().getSharedPreferences("user_id_card", Context.MODE_PRIVATE)
            .getString("idCardName"+userInfoBean?.uniqueId, "")

        tvUserName.text = idCardName
        tvUserIdentity.text = idCard

        boostBack.setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            try {
                // The name "page_user_identity" must match the one passed to onPageEnd in onPause
                // so the two events pair up.
                AppStat.onPageStart(requireContext(), "page_user_identity")
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

    }

    override fun onPause() {
        super.onPause()
        // This call is not wrapped in the coroutine or try block that onResume uses, so any
        // exception here propagates to the caller.
        AppStat.onPageEnd(requireContext(), "page_user_identity")

    }


}

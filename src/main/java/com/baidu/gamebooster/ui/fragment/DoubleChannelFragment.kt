/*
 * A screen whose back button finishes the hosting activity. It records a page-start statistic
 * every time it resumes.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.base.AppStat
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class DoubleChannelFragment : BaseFragment() {
    private lateinit var boostBack : ImageView
    override fun attachLayoutRes(): Int {
        return R.layout.layout_double_channel
    }

    override fun initView(rootView: View) {
        boostBack = getRootView().findViewById(R.id.boost_back)
        boostBack.setOnClickListener { requireActivity().finish() }
    }

    override fun onResume() {
        super.onResume()
        // The stat call runs in a coroutine, and any exception from it is caught and printed, so
        // resuming never fails because of it.
        lifecycleScope.launch() {
           try {
               AppStat.onPageStart(requireContext(), "page_double_channel")
           } catch (e: Exception) {
                e.printStackTrace()
           }
        }
    }
}

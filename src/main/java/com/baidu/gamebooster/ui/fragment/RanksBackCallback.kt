package com.baidu.gamebooster.ui.fragment

import android.util.Log
import androidx.activity.OnBackPressedCallback

class RanksBackCallback(enable: Boolean) : OnBackPressedCallback(enable) {
    /**
     * Back while ranks is shown calls goRecommend; nothing happens when getInstance() returns
     * null.
     */
    public override fun handleOnBackPressed() {
        Log.d("&&&&", "RanksFragment.handleOnBackPressed")
        GamesFragment.getInstance()?.run {
            this.goRecommend()
        }
    }
}

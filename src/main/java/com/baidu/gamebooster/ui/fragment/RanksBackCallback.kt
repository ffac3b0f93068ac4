package com.baidu.gamebooster.ui.fragment

import android.util.Log
import androidx.activity.OnBackPressedCallback

class RanksBackCallback(enable: Boolean) : OnBackPressedCallback(enable) {
    /**
     * Back while ranks is shown calls goRecommend; nothing happens when instance is null.
     */
    public override fun handleOnBackPressed() {
        Log.d("&&&&", "RanksFragment.handleOnBackPressed")
        GamesFragment.instance?.run {
            this.goRecommend()
        }
    }
}

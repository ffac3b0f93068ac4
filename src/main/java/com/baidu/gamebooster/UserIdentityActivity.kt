/*
 * Hosts the user identity screen by styling the status bar, inflating the layout and placing a
 * fragment into main_container.
 */
package com.baidu.gamebooster

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.ui.fragment.UserIdentityFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class UserIdentityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_user_identity)
        val userIdentityFragment = UserIdentityFragment()
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // Added only when there is no saved state, since the fragment manager brings back the
        // previous fragment after a configuration change.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.main_container, userIdentityFragment).commit()
    }
}

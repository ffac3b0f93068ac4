/*
 * Shows a portrait-only screen that hosts a PermissionFragment in main_container and passes the
 * launching intent's extras to it as arguments.
 */
package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.PermissionFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class PermissionActivity : AppCompatActivity() {
    private lateinit var permissionFragment: PermissionFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_color)
            .fitsSystemWindows(true).init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_permission)
        // After recreation, the fragment manager has already restored the fragment, so it is
        // reused rather than adding a duplicate on top.
        val restored = supportFragmentManager.findFragmentById(R.id.main_container) as? PermissionFragment
        if (restored != null) {
            permissionFragment = restored
            return
        }
        permissionFragment = PermissionFragment()
        // The fragment reads its settings from the extras this activity was started with.
        permissionFragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(R.id.main_container, permissionFragment).commit()
    }
}

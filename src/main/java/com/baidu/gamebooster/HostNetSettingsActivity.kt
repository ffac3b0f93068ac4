/*
 * Shows the host network settings in a portrait activity with a themed status bar, placing a
 * HostNetSettingsFragment that receives the intent's extras.
 */
package com.baidu.gamebooster

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.ui.fragment.HostNetSettingsFragment
import com.baidu.ybb.R
import com.gyf.immersionbar.ImmersionBar

class HostNetSettingsActivity : AppCompatActivity() {
	private lateinit var hostNetSettingsFragment: HostNetSettingsFragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ImmersionBar.with(this).statusBarColor(R.color.status_color).fitsSystemWindows(true).init()
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		// Reuses the game detail layout, which supplies the main_container the fragment goes into.
		setContentView(R.layout.activity_game_detail)
		hostNetSettingsFragment = HostNetSettingsFragment()
		hostNetSettingsFragment.arguments = intent.extras
		// On recreation the restored fragment stays in the container, and the new instance built
		// above is never attached.
		if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.main_container, hostNetSettingsFragment).commit()
	}

	override fun onResume() {
		super.onResume()
	}
}

/*
 * Installs a downloaded app on tap after checking storage write permission. The flow runs in the
 * fragment's lifecycleScope and relies on the fragment being a BaseFragment for checking and
 * requesting permissions, asking the user through CommonDialog first when permission is missing.
 */
package com.baidu.gamebooster.ui.viewholder

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.fragment.BaseFragment
import kotlinx.coroutines.launch

class HandleDownloadAppClick7(private val fragment: Fragment, private val context: Activity, private val baseApp: DownloadApp, private val page: String, private val appItemView: AppItemView) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.lifecycleScope.launch {
            try {
                // If the fragment is not a BaseFragment, this throws and the catch only prints the
                // trace.
                val baseFragment = fragment as BaseFragment
                val permissionList = mutableListOf<String>().apply {
                    add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

                val unGrantedPermissionList =
                    baseFragment.getUnGrantedPermission(permissionList)
                // Nothing left ungranted, so installation goes ahead directly.
                if (unGrantedPermissionList.isEmpty()) {
                    //安装
                    AppCommon.install(context, baseApp, page)
                } else {
                    // The explanatory dialog must return true before the system request is made,
                    // and that request must also succeed for installation.
                    val pass =
                        CommonDialog.showDownloadInstallPermissionDialog(context)
                    if (pass) {
                        val userAgree = baseFragment.requestUserPermission(permissionList)
                        if (userAgree) {
                            AppCommon.install(context, baseApp, page)
                        }
                    }
                }
                // Set after any path that did not throw, whether or not installation started.
                appItemView.btnTv?.isClickable = true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

    }
}

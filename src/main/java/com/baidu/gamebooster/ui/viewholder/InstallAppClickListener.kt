/*
 * Handles a click on a downloadable app. If BoosterEngine reports a download status of -3, the app
 * is installed once storage write permission is held. Any other status goes to
 * AppCommon.checkAppStoreToStartDownload. The status is read before the coroutine starts, and
 * every later step runs in the fragment's lifecycle scope.
 */
package com.baidu.gamebooster.ui.viewholder

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.fragment.BaseFragment
import kotlinx.coroutines.launch

internal class InstallAppClickListener(
    private val downloadApp: DownloadApp,
    private val fragment: Fragment,
    private val context: Activity,
    private val page: String,
    private val isHasUpdate: Boolean
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // This is read once per click, and the coroutine below acts on this value instead of
        // reading the status again.
        val isExist = BoosterEngine.getDownloadAppStatus(downloadApp) == -3
        fragment.lifecycleScope.launch {
            try {
                if (!isExist) {
                    AppCommon.checkAppStoreToStartDownload(
                        downloadApp,
                        context,
                        fragment,
                        page,
                        isHasUpdate
                    )
                    return@launch
                }
                // The cast is unchecked, so the fragment must be a BaseFragment; any other type
                // throws, and that exception is printed and nothing is installed.
                val baseFragment = fragment as BaseFragment
                val permissions: MutableList<String> = ArrayList()
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Storage permission is missing: ask the user first, then request it
                if (baseFragment.getUnGrantedPermission(permissions).isNotEmpty()) {
                    // If either the dialog or the permission request returns false, the click ends
                    // without installing.
                    if (!CommonDialog.showDownloadInstallPermissionDialog(context)) {
                        return@launch
                    }
                    if (!baseFragment.requestUserPermission(permissions)) {
                        return@launch
                    }
                }
                AppCommon.install(context, downloadApp, page)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}

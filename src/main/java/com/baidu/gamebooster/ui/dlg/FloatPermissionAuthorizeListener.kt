/*
 * Handles the float permission dialog's authorize button. It logs a click event on the IO
 * dispatcher, then at once resumes the caller with true and closes the dialog.
 */
package com.baidu.gamebooster.ui.dlg

import android.view.View
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

class FloatPermissionAuthorizeListener(private val dialog: FloatPermissionDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AppStat.eventCommonStatInfo(dialog.contextInlined, "page_dialog", "event_click_dialog_authorize_float")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Does not wait for the stat call, whose failures are only printed.
        dialog.continuation.resume(true)
        dialog.isReturn.element = true
        dialog.dismiss()
    }
}

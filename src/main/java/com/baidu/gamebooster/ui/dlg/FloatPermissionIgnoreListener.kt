/*
 * Handles the float permission dialog's ignore button. It mirrors the authorize listener but
 * resumes the caller with false after launching the click stat in the background.
 */
package com.baidu.gamebooster.ui.dlg

import android.view.View
import com.baidu.gamebooster.base.AppStat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

class FloatPermissionIgnoreListener(private val dialog: FloatPermissionDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                AppStat.eventCommonStatInfo(dialog.contextInlined, "page_dialog", "event_click_dialog_ignore_float")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.continuation.resume(false)
        // isReturn is set before dismiss(), so the dialog's dismiss listener skips its own resume.
        dialog.isReturn.element = true
        dialog.dismiss()
    }
}

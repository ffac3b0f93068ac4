/*
 * Handles a tap on the client popup's confirm view. It resumes the caller's suspended coroutine
 * with true and closes the dialog, either right away or only after the server accepts the popup's
 * id.
 */
package com.baidu.gamebooster.ui.dlg

import android.view.View
import android.widget.Toast
import com.baidu.gamebooster.boosterengine.BoosterEngine
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

class ClientPop1ClickListener(private val dialog: ClientPop1Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The server call is skipped unless the popup has a task and auto_finish is 0.
        if (!dialog.hasTask || dialog.info.auto_finish != 0) {
            // isReturn guards against resuming the continuation twice, since a second resume
            // throws.
            if (!dialog.isReturn.element) {
                dialog.continuation.resume(true)
            }
            dialog.isReturn.element = true
            dialog.dismiss()
        } else {
            dialog.lifecycleScope.launch {
                val response = BoosterEngine.patchClientPop(dialog.info.id)
                if (response.success) {
                    if (!dialog.isReturn.element) {
                        dialog.continuation.resume(true)
                    }
                    dialog.isReturn.element = true
                    dialog.dismiss()
                } else {
                    Toast.makeText(
                        dialog.contextInlined,
                        response.errors!!.message_cn,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}

/*
 * Asks for floating-window permission and hands the answer to a suspended caller: authorize
 * resumes with true and cancel resumes with false. The dialog stays cancelable, so the dismiss
 * listener resumes with false when the dialog is closed without either button having answered.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class MineFloatPermissionDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context?,
    theme: Int,
    private val bActivity: Context?
) : Dialog(context!!, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_float_permission_without_checkbox)
        findViewById<TextView>(R.id.mine_float_authorize).setOnClickListener {
            // The resume and the flag come before dismiss, so the flag is already set when the
            // dismiss listener checks it.
            continuation.resume(true)
            isReturn.element = true
            this.dismiss()
        }

        findViewById<TextView>(R.id.float_authorize_cancel).setOnClickListener {
            continuation.resume(false)
            isReturn.element = true
            this.dismiss()
        }

        setOnDismissListener {
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
    }
}

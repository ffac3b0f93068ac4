/*
 * Prompts the user to log in and reports the answer to a suspended caller as a Boolean: the go
 * view resumes with true, and the close view resumes with false.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class LoginDialog(
    val isReturn: Ref.BooleanRef,
    val continuation: Continuation<Boolean>,
    context: Context?,
    themeResId: Int,
    val activity: Activity
) : Dialog(context!!, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_user_login)
        findViewById<View>(R.id.go).setOnClickListener {
            // The flag guards the resume, so a repeated tap after the first answer only dismisses
            // and does not resume again.
            if (!isReturn.element) {
                continuation.resume(true)
            }
            isReturn.element = true
            dismiss()
        }
        findViewById<View>(R.id.close).setOnClickListener {
            if (!isReturn.element) {
                continuation.resume(false)
            }
            isReturn.element = true
            dismiss()
        }
        // There is no dismiss listener here, so the two views are the only places that resume the
        // continuation.
        setCancelable(false)
    }
}

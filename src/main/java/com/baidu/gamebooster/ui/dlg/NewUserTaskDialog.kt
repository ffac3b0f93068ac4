/*
 * Shows a modal first-award prompt and passes the user's choice to a suspended caller: go resumes
 * the continuation with true, close resumes it with false. The caller's isReturn flag lets only
 * the first tap resume it. The dialog cannot be cancelled, so one of the two buttons must end it.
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

class NewUserTaskDialog(
    val isReturn: Ref.BooleanRef,
    val continuation: Continuation<Boolean>,
    context: Context,
    themeId: Int,
    val activity: Activity
) : Dialog(context, themeId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_user_first_award)
        findViewById<View>(R.id.go).setOnClickListener(object : View.OnClickListener {
            override fun onClick(
                v: View?
            ) {
                if (!isReturn.element) continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        findViewById<View>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(
                v: View?
            ) {
                if (!isReturn.element) continuation.resume(false)
                isReturn.element = true
                dismiss()
            }
        })
        // Back presses and outside taps are blocked because there is no dismiss listener, so only
        // a button tap resumes the waiting caller.
        setCancelable(false)
    }
}

/*
 * Shows a one-button message dialog and turns its outcome into a Boolean for a suspended caller.
 * Pressing the button gives true, and any other dismissal gives false. isReturn marks that the
 * continuation was already resumed.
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

class CommonDialog1Dialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    themeResId: Int,
    private val title: String?,
    private val content: String?,
    private val ok: String?,
    private val disableDismiss: Boolean,
    private val contextInlined: Context
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_1)
        findViewById<TextView>(R.id.title_tv).text = title
        findViewById<TextView>(R.id.main_tv).text = content
        findViewById<TextView>(R.id.yes).text = ok
        findViewById<TextView>(R.id.yes).setOnClickListener {
            continuation.resume(true)
            // The flag must be set before dismiss(). Dismissing fires the dismiss listener, which
            // would otherwise resume the continuation a second time.
            isReturn.element = true
            dismiss()
        }
        setOnDismissListener {
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
        // When disableDismiss is true, a back press cannot close the dialog, so the button is the
        // way out.
        setCancelable(!disableDismiss)
    }
}

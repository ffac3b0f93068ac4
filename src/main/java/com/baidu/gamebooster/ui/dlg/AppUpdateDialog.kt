/*
 * Shows an update prompt with caller-supplied title, changelog and button labels, and reports the
 * choice to suspended caller code through a Continuation<Boolean>. The yes button gives true,
 * while the no button or any other dismissal gives false. Both buttons set the shared isReturn
 * flag before dismissing, so the dismiss listener resumes only when the dialog closed without a
 * button.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class AppUpdateDialog(
    private val continuation: Continuation<Boolean>, private val isReturn: Ref.BooleanRef,
    context: Context, theme: Int, private val title: Ref.ObjectRef<String>, private val changelog: String, private val yes: Ref.ObjectRef<String>, private val no: Ref.ObjectRef<String>, private val disableDismiss: Ref.BooleanRef, private val hostContext: Context
) : Dialog(context,theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_app_update)
        findViewById<TextView>(R.id.title_tv).text = title.element
        findViewById<TextView>(R.id.main_tv).text = changelog
        findViewById<TextView>(R.id.yes).text = yes.element
        findViewById<TextView>(R.id.yes).setOnClickListener {
            continuation.resume(true)
            isReturn.element = true
            dismiss()
        }
        findViewById<TextView>(R.id.no).text = no.element
        findViewById<TextView>(R.id.no).setOnClickListener {
            continuation.resume(false)
            isReturn.element = true
            dismiss()
        }
        // Covers closes not made by a button, such as the back key when the dialog is cancelable.
        setOnDismissListener {
            if(!isReturn.element)
                continuation.resume(false)
        }
        findViewById<TextView>(R.id.main_tv).movementMethod = ScrollingMovementMethod()
        // disableDismiss is read only once, here; when it is true, the back key cannot close the
        // dialog.
        setCancelable(!disableDismiss.element)
    }
}

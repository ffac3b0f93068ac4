/*
 * Shows an app update prompt with a title, a changelog and a single confirm button. The confirm
 * button resumes the suspended caller with true. Any other dismissal resumes with false through
 * the dismiss listener, unless isReturn is already set. The title, the button label and the cancel
 * setting come from Ref holders.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class ForceAppUpdateDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    theme: Int,
    private val title: Ref.ObjectRef<String>,
    private val changelog: String,
    private val yes: Ref.ObjectRef<String>,
    private val disableDismiss: Ref.BooleanRef
) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_app_force_update)
        // Ref elements are read once in onCreate, so changing them afterwards does not update a
        // dialog that has already been created.
        findViewById<TextView>(R.id.title_tv).text = title.element
        findViewById<TextView>(R.id.main_tv).text = changelog
        findViewById<TextView>(R.id.yes).text = yes.element
        findViewById<TextView>(R.id.yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
            override fun onDismiss(di: android.content.DialogInterface) {
                if (!isReturn.element) {
                    continuation.resume(false)
                }
            }
        })
        // Lets a long changelog scroll inside the TextView.
        findViewById<TextView>(R.id.main_tv).movementMethod = ScrollingMovementMethod()
        // When disableDismiss is true, neither the back key nor an outside tap can close the
        // dialog, which leaves the confirm button as the way out.
        setCancelable(!disableDismiss.element)
    }
}

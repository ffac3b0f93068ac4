/*
 * Shows a yes/no dialog whose answer resumes a suspended caller. Yes gives true and no gives
 * false. A dismissal that comes from neither button also gives false. isReturn records that a
 * button has already resumed the continuation.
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

class CommonDialog2Dialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    themeResId: Int,
    private val title: String?,
    private val content: String?,
    private val yes: String?,
    private val no: String?,
    private val disableDismiss: Boolean,
    private val contextInlined: Context
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_2)
        findViewById<TextView>(R.id.title_tv).text = title
        findViewById<TextView>(R.id.main_tv).text = content
        findViewById<TextView>(R.id.yes).text = yes
        findViewById<TextView>(R.id.yes).setOnClickListener {
            continuation.resume(true)
            // The flag is set before dismiss() so that the dismiss listener does not resume again.
            isReturn.element = true
            dismiss()
        }
        findViewById<TextView>(R.id.no).text = no
        findViewById<TextView>(R.id.no).setOnClickListener {
            continuation.resume(false)
            // Same ordering as the yes button: the flag is set before dismiss() so the listener
            // below skips its resume.
            isReturn.element = true
            dismiss()
        }
        // Catches dismissals that came from neither button, such as a cancel when disableDismiss
        // is false.
        setOnDismissListener {
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
        setCancelable(!disableDismiss)
    }
}

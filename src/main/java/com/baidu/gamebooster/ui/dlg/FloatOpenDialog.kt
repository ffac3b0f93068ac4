/*
 * Shows a prompt about opening the floating window and reports the choice through a continuation:
 * open gives true, while ignore or any other dismissal gives false. isReturn is shared with the
 * caller and records that an answer was already sent, so the dismiss listener does not resume a
 * second time. Every dismissal also writes the checkbox state to the "float" preferences.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class FloatOpenDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    themeResId: Int,
    private val contextInlined: Context
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_float_open)

        // A local holder, so the checkbox listener and the dismiss listener share one value.
        val mIsChecked = Ref.BooleanRef()
        mIsChecked.element = false

        findViewById<TextView>(R.id.float_open).setOnClickListener {
            continuation.resume(true)
            isReturn.element = true
            dismiss()
        }
        findViewById<TextView>(R.id.float_open_ignore).setOnClickListener {
            continuation.resume(false)
            isReturn.element = true
            dismiss()
        }
        findViewById<CheckBox>(R.id.float_open_cb).setOnCheckedChangeListener { _, isChecked ->
            mIsChecked.element = isChecked
        }
        setOnDismissListener {
            val editor: SharedPreferences.Editor =
                context.applicationContext.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
            // Stored inverted, so a checked box saves open=false.
            editor.putBoolean("open", !mIsChecked.element)
            editor.apply()
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
    }
}

/*
 * Asks for the float window permission and hands the answer to a suspended coroutine through
 * continuation. Button and checkbox handling live in separate listener classes, so continuation,
 * isReturn and contextInlined are public for them to use. Authorize resumes with true and ignore
 * with false; isReturn then stops the dismiss listener from resuming again. A dismissal without a
 * button press resumes with false.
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

class FloatPermissionDialog(
    val continuation: Continuation<Boolean>,
    val isReturn: Ref.BooleanRef,
    context: Context,
    themeResId: Int,
    val contextInlined: Context
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_float_permission)

        // Shared with FloatPermissionCheckListener; starts unchecked.
        val mIsChecked = Ref.BooleanRef()
        mIsChecked.element = false

        findViewById<TextView>(R.id.float_authorize).setOnClickListener(
            FloatPermissionAuthorizeListener(
                this
            )
        )

        findViewById<TextView>(R.id.float_authorize_ignore).setOnClickListener(
            FloatPermissionIgnoreListener(
                this
            )
        )

        findViewById<CheckBox>(R.id.float_authorize_cb).setOnCheckedChangeListener(
            FloatPermissionCheckListener(
                mIsChecked
            )
        )

        setOnDismissListener {
            val editor: SharedPreferences.Editor =
                context.applicationContext.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
            // Saved inverted, so a checked box stores permission=false in the "float" preferences.
            editor.putBoolean("permission", !mIsChecked.element)
            editor.apply()
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
    }
}

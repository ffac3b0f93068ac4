/*
 * Collects a coupon code in a dialog and reports the user's choice back to a suspended caller
 * through the continuation. The paste button reads the clipboard, strips hyphens and runs the
 * result through isValid. A valid code fills the input field, and an invalid one shows the error
 * hint. CouponHintWatcher watches the input, and CouponClickListener handles confirmation. The no
 * button resumes with false. The shared isReturn flag records that the continuation has already
 * been resumed, so that it is not resumed a second time.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class CouponExchangeDialog(
    val isReturn: Ref.BooleanRef,
    val continuation: Continuation<Boolean>,
    context: Context,
    theme: Int,
    val isValid: (String) -> Boolean,
    val fragment: Fragment,
    val contextInlined: Context
) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_coupon_exchange)
        val code: EditText = findViewById(R.id.code)
        val hint: TextView = findViewById(R.id.hint)

        findViewById<TextView>(R.id.paste).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    if (cm != null && cm.text != null) {
                        val clipString = cm.text.toString()
                        // Hyphens are removed before checking, so a pasted 19-character code in
                        // four groups of four, such as AAAA-BBBB-CCCC-DDDD, becomes 16 characters
                        // and can pass.
                        val str = clipString.replace("-", "")
                        if (!isValid(str)) {
                            hint.visibility = View.VISIBLE
                            hint.text = "兑换码格式错误"
                        } else {
                            hint.visibility = View.GONE
                            code.setText(str)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })

        code.addTextChangedListener(CouponHintWatcher(hint))

        findViewById<View>(R.id.yes).setOnClickListener(CouponClickListener(this, code, hint))

        findViewById<View>(R.id.no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The continuation may already have been resumed through isReturn, for example by
                // the confirm path, and a second resume would throw.
                if (!isReturn.element) {
                    continuation.resume(false)
                }
                isReturn.element = true
                dismiss()
            }
        })

        // The back key cannot close the dialog, so it does not close without one of the buttons
        // running.
        setCancelable(false)
    }
}

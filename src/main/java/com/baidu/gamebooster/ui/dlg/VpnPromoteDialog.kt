/*
 * Asks the user to retry the VPN authorization needed to start acceleration and returns the choice
 * to a suspended caller. The message ends with a colored, clickable link that opens the help page
 * at url in WebActivity. Retry resumes with true and cancel with false. The dialog stays
 * cancellable, so the dismiss listener turns a back press or outside tap into false, and isReturn
 * prevents a second resume after a button tap.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.baidu.gamebooster.WebActivity
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class VpnPromoteDialog(
    val continuation: Continuation<Boolean>,
    val isReturn: Ref.BooleanRef,
    context: Context,
    themeId: Int,
    val appContext: Context,
    val url: String
) : Dialog(context, themeId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vpn)
        val textView = findViewById<TextView>(R.id.main_tv)
        val spannableString = SpannableStringBuilder()
        spannableString.append("开启加速需要您的授权，点击重试后，在网络连接弹窗中点击 【确认】即可。如遇到无法开启，请点击《开启VPN帮助文档》")
        // The help document link at the end of the text opens the web page
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                appContext.startActivity(Intent(appContext, WebActivity::class.java).putExtra("url", url).putExtra("title", "开启VPN帮助文档"))
            }
        }, 46, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
        // Offsets 46 to 57 cover the bracketed document title, which is the last eleven characters
        // of the text. Editing the text means moving both spans, and an end past the text length
        // makes setSpan throw.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF02BFCF")),
            46,
            57,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // Setting the text again after the color span and movement method are added gives the view
        // the builder with both spans in place.
        textView.setText(spannableString)
        val cancelView = findViewById<TextView>(R.id.cancel)
        val retryView = findViewById<TextView>(R.id.retry)
        retryView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        cancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                continuation.resume(false)
                isReturn.element = true
                dismiss()
            }
        })
        setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                if (isReturn.element == false) continuation.resume(false)
            }
        })
    }
}

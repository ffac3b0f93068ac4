/*
 * Shows a consent dialog about the service agreement and privacy policy, with two buttons. Each
 * button closes the dialog and then calls one of the two callbacks passed to the constructor. The
 * body is an HTML string turned into styled text. A link-aware movement method catches taps on its
 * two anchors and opens an in-app web page whose title depends on which anchor was tapped. The
 * dialog records no choice itself; the callbacks decide what refusal or consent means.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.utils.BetterLinkMovementMethod
import com.baidu.ybb.R

class AgreementDialog : Dialog {

    /**
     * Both listeners must be given at construction and are never replaced, so each button tap
     * reaches the callback passed here.
     */
    private var mConfirmListener: ConfirmListener
    private var mCloseListener: CloseListener


    /**
     * These are bound in onCreate; reading them before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var no: TextView
    private lateinit var ok: TextView

    constructor(
        context: Context,
        confirmListener: ConfirmListener,
        closeListener: CloseListener
    ) : super(context, R.style.GameBoosterTheme_Dialog) {
        mConfirmListener = confirmListener
        mCloseListener = closeListener
    }

    fun interface ConfirmListener {
        fun confirm()
    }

    fun interface CloseListener {
        fun close()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)

        no = findViewById(R.id.no)
        ok = findViewById(R.id.ok)

        // dismiss runs before the callback, so anything the callback opens or finishes happens
        // after this dialog has closed.
        no.setOnClickListener {
            dismiss()
            mCloseListener.close()
        }

        ok.setOnClickListener {
            dismiss()
            mConfirmListener.confirm()
        }

        this.setOnDismissListener { }
        // Only outside touches are blocked; a back press still cancels the dialog, and that path
        // calls neither listener.
        this.setCanceledOnTouchOutside(false)

        var ssb = SpannableStringBuilder()
        var contentStr = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：" +
                "为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。" +
                "你可阅读 <a href=\"https://terms.example/termofservice/professionaldeal.htm" + "\">《服务协议》</a>和<a href=\"https://terms.example/termofservice/professionalysxy.htm" + "\">《隐私政策》</a>了解详细信息。" +
                "如果你同意，请点击下面按钮开始接受我们的服务。"
        Log.d("######", contentStr)
        val contentTV = findViewById<TextView>(R.id.content)
        // Legacy HTML mode turns the anchor tags into link spans that the movement method set
        // below can detect and report.
        contentTV.setText(HtmlCompat.fromHtml(contentStr, HtmlCompat.FROM_HTML_MODE_LEGACY))

        findViewById<TextView>(R.id.content).setMovementMethod(
            BetterLinkMovementMethod.newInstance()
                .setOnLinkClickListener(object : BetterLinkMovementMethod.OnLinkClickListener {
                    // The URL is matched by substring: one containing "professionaldeal" opens a
                    // page titled as the service agreement, and one containing "professionalysxy"
                    // opens a page titled as the privacy policy. A null URL or any other URL opens
                    // nothing.
                    override fun onClick(textView: TextView?, url: String?): Boolean {
                        if (url != null) {
                            if (url.contains("professionaldeal")) {
                                WebActivity.go(
                                    context,
                                    "服务协议",
                                    url
                                )
                            } else if (url.contains("professionalysxy")) {
                                WebActivity.go(
                                    context,
                                    "隐私政策",
                                    url
                                )
                            }
                        }
                        // The click is reported as handled even when neither branch matched.
                        return true
                    }

                })
        )
    }

}

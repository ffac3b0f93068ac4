/*
 * Explains why location and phone-state permissions are needed and reports the user's choice to a
 * suspended caller as a Boolean. The grant button resumes with true and the decline button with
 * false. Each sets the shared flag before dismissing, so the dismiss listener, which resumes with
 * false only when no button has answered, skips its resume.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class LocationAndPhoneStatePermissionDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context?,
    theme: Int,
    private val bActivity: Context?
) : Dialog(context!!, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_2)
        findViewById<TextView>(R.id.title_tv).text = "权限说明"
        // FROM_HTML_MODE_LEGACY turns the <br> and <b> tags in the text into line breaks and bold
        // runs.
        findViewById<TextView>(R.id.main_tv).text = HtmlCompat.fromHtml(
            "游帮帮加速器需要您进行："
                    + "<br><b>位置权限</b>的授予，以为您就近分配加速器节点资源；"
                    + "<br><b>手机状态和身份权限</b>的授予，用于获取网络数据以为游戏提供加速优化服务。",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(R.id.yes).apply {
            text = "去授权"
            setOnClickListener {
                continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        }
        findViewById<TextView>(R.id.no).apply {
            text = "算了"
            setOnClickListener {
                continuation.resume(false)
                isReturn.element = true
                dismiss()
            }
        }
        setOnDismissListener {
            if (!isReturn.element) {
                continuation.resume(false)
            }
        }
        // Back press and outside taps cannot close the dialog, so normally only the two buttons
        // end it.
        setCancelable(false)
    }
}

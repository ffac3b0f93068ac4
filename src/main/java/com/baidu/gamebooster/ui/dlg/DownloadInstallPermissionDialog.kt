/*
 * Explains why storage permission is needed and asks the user to grant it. The answer goes back to
 * the suspended caller: true for "去授权" (grant) and false for "算了" (never mind). Each button
 * resumes the continuation, sets isReturn and then dismisses. The dismiss listener resumes with
 * false only when no button has done so. Because the dialog is not cancelable, dismissal happens
 * through the buttons.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class DownloadInstallPermissionDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    theme: Int
) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_2)
        findViewById<TextView>(R.id.title_tv).text = "权限说明"
        // Legacy HTML mode renders the bold heading and the line break before the explanation.
        findViewById<TextView>(R.id.main_tv).text = HtmlCompat.fromHtml(
            "<b>存储权限</b>" + "<br>" + "为了方便您下载游戏，需要您进行存储权限的授权",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(R.id.yes).text = "去授权"
        findViewById<TextView>(R.id.yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // isReturn is set before dismiss(), so the dismiss listener sees it and does not
                // resume the continuation a second time.
                continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        findViewById<TextView>(R.id.no).text = "算了"
        findViewById<TextView>(R.id.no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                continuation.resume(false)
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
        // The back key cannot cancel the dialog.
        setCancelable(false)
    }
}

/*
 * Explains why the screen-capture and floating-window permissions are needed for translation and
 * returns the user's consent to a suspended caller. The grant button resumes with true and the
 * decline button with false. The dismiss listener resumes with false for any dismissal that
 * happens without a button press. The isReturn flag stops a button tap and the dismiss listener
 * from both resuming the caller.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class RequestFloatingWindowPermissionDialog(
    val continuation: Continuation<Boolean>,
    val isReturn: Ref.BooleanRef,
    context: Context,
    themeId: Int,
    val appContext: Context
) : Dialog(context, themeId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_2)
        findViewById<TextView>(R.id.title_tv).text = "权限说明"
        findViewById<TextView>(R.id.main_tv).text = HtmlCompat.fromHtml(
            "为保证翻译功能正常使用，需要您授予以下权限：<br><b>截屏权限</b>的授予，以保证页面翻译功能的正常运行；<br><b>悬浮窗功能</b>的开启，以提高翻译功能的体验。",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(R.id.yes).text = "去授权"
        findViewById<TextView>(R.id.yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The buttons resume without checking isReturn. Setting the flag before dismiss()
                // is what stops the dismiss listener from resuming a second time.
                continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        findViewById<TextView>(R.id.no).text = "算了"
        findViewById<TextView>(R.id.no).setOnClickListener(object : View.OnClickListener {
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
        setCancelable(false)
    }
}

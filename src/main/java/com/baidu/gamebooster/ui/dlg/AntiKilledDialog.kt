/*
 * Shows a guide prompt that suspended caller code waits on through a Continuation<Boolean>.
 * Opening the guide page resumes it with false, while ignoring the prompt or closing the dialog
 * any other way resumes it with true. The caller-owned isReturn flag records that a button already
 * resumed, so the dismiss listener resumes only when no button did. Each button also logs a
 * statistics event on a background coroutine, and every dismissal saves the checkbox state.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView
import com.baidu.gamebooster.Utils
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AntiKilledDialog(
        private val urlMap:HashMap<String, String>,
        private val url: String,
        private val isReturn: Ref.BooleanRef, private val continuation: Continuation<Boolean>, context: Context, theme: Int, private val hostContext: Context) : Dialog(context,theme) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_antikilled)
        // Local to this onCreate call and captured by both the checkbox listener and the dismiss
        // listener below.
        var isChecked = false

        (findViewById(R.id.boost_open_web) as TextView).setOnClickListener {
            // Use the brand-specific guide page if there is one, otherwise the default page
            val dynamicUrl: String? = urlMap.get(Utils.getDeviceBrand())
            var dynamicNewUrl = dynamicUrl
            // isEmpty is true for both null and "", so a brand with no entry or a blank entry
            // falls back to url.
            if(TextUtils.isEmpty(dynamicUrl)){
                dynamicNewUrl = url
            }
            hostContext.startActivity(
                    Intent(hostContext, WebActivity::class.java).putExtra("url", dynamicNewUrl).putExtra("title", "加速中后台防中断设置"))
            // Fire-and-forget on the IO dispatcher so the click is not held up; any failure is
            // only printed.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    AppStat.eventCommonStatInfo(hostContext, "page_dialog", "event_click_dialog_look_suspend_guide")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dismiss()
            // The dismiss listener is delivered as a posted message, so it runs after this handler
            // has set the flag and skips its own resume.
            isReturn.element = true
            continuation.resume(false)
        }

        (findViewById(R.id.boost_ignore_btn) as TextView).setOnClickListener {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    AppStat.eventCommonStatInfo(hostContext, "page_dialog", "event_click_dialog_ignore_suspend_guide")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dismiss()
            isReturn.element = true
            continuation.resume(true)
        }

        (findViewById(R.id.boost_not_promot) as CheckBox).setOnCheckedChangeListener { _, checked ->
            isChecked = checked
        }

        setOnDismissListener {
            // Stores promote as false when the checkbox was ticked, and as true otherwise.
            context.applicationContext.getSharedPreferences("antikill", Context.MODE_PRIVATE).run {
                edit().run {
                    putBoolean("promote", !isChecked)
                    apply()
                }
            }
            if(!isReturn.element)
                continuation.resume(true)
        }
    }
}

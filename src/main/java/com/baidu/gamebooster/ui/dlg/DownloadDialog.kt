/*
 * Shows the details of an app to be downloaded from a third party and asks the user to confirm.
 * The details are its size, source path, name, version and icon. The download button resumes the
 * continuation with true, and the close button resumes it with false. Any other dismissal is
 * caught by the dismiss listener, which resumes with false unless isReturn shows that a button
 * already resumed. A tappable, coloured word in the message opens the feedback screen using
 * outerContext, not the dialog's own context.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.gamebooster.base.AppFeedback
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class DownloadDialog(
    private val continuation: Continuation<Boolean>,
    private val isReturn: Ref.BooleanRef,
    context: Context,
    theme: Int,
    private val outerContext: Context,
    private val app: DownloadApp
) : Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_third_part_download)
        findViewById<TextView>(R.id.boost_download_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                continuation.resume(true)
                isReturn.element = true
            }
        })
        val msg = findViewById<TextView>(R.id.download_msg)
        val str = context.getString(R.string.from_third_part_download_msg)
        val sb = SpannableStringBuilder()
        sb.append(str)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AppFeedback.goFeedback(this@DownloadDialog.outerContext)
            }
        }
        // The span covers the two characters of the word 举报 (report) found in the message string.
        val start = str.indexOf("举报")
        val end =start + 2
        // The text is assigned here and again after the colour span, so the final text carries
        // both spans.
        sb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msg.text = sb

        val colorSpan = ForegroundColorSpan(Color.parseColor("#FFF96D6F"))
        sb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        msg.movementMethod = LinkMovementMethod.getInstance()
        msg.text = sb

        val appSize = findViewById<TextView>(R.id.app_size)
        // Bytes become megabytes by dividing by 1024 twice.
        appSize!!.text = "${(app.byteSize / 1024 / 1024)}MB"
        val source = findViewById<TextView>(R.id.boost_app_source)
        // The displayed source is built from packageName, an underscore and verCode, with an .apk
        // suffix.
        source!!.text = "https://apkimage.io/apks/" + app.packageName+"_"+app.verCode + ".apk"

        val name = findViewById<TextView>(R.id.name)
        name!!.text = app.name

        val version = findViewById<TextView>(R.id.app_version)
        version!!.text = "版本：" + app.verName

        val icon = findViewById<ImageView>(R.id.icon)
        // The placeholder drawable is shown until Glide finishes loading app.icon.
        Glide.with(context).load(app.icon)
            .placeholder(R.drawable.booster_icon_placeholder2)
            .into(icon)

        findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                continuation.resume(false)
                isReturn.element = true
            }
        })

        // This listener resumes with false only when neither button set isReturn.
        setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
            override fun onDismiss(di: android.content.DialogInterface) {
                if (!isReturn.element) {
                    continuation.resume(false)
                }
            }
        })
    }
}

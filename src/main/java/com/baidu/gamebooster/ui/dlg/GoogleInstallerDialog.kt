/*
 * Shows an install prompt for one DownloadApp and lets a suspended caller continue once the user
 * decides. The caller supplies a Continuation<Unit> and a shared Ref.BooleanRef. Each button
 * resumes the continuation and sets the flag. The dismiss listener resumes only while the flag is
 * still false, so closing by back press or an outside tap also lets the caller proceed. Install
 * starts the download and saves the app before closing, and every dismissal writes the checkbox
 * choice to shared preferences.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.ui.toast.CommonToast
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class GoogleInstallerDialog(
    val continuation: Continuation<Unit>,
    val isReturn: Ref.BooleanRef,
    context: Context?,
    theme: Int,
    val toastContext: Context,
    val app: DownloadApp?,
    val fragment: Fragment
) : Dialog(context!!, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_google_installer)

        val install_textview = findViewById<TextView>(R.id.boost_install_btn)
        val boost_cancel = findViewById<TextView>(R.id.boost_cancel)
        var notPromote = findViewById<CheckBox>(R.id.boost_not_promote)
        var notPromotevar = false
        install_textview.setOnClickListener {
            app?.let { app ->
                fragment.lifecycleScope.launch {
                    BoosterEngine.startDownload(app)
                    BoosterEngine.boosterAppRepository.saveAppToDB(app)
                    CommonToast.show(toastContext, "请去加速界面点击安装")
                }
            }
            dismiss()
            continuation.resume(Unit)
            isReturn.element = true
        }

        boost_cancel.setOnClickListener {
            dismiss()
            continuation.resume(Unit)
            isReturn.element = true
        }

        notPromote.setOnCheckedChangeListener { buttonView, isChecked ->
            notPromotevar = isChecked
        }
        //图标
        val boost_icon_imageview = findViewById<ImageView>(R.id.icon)
        // The icon, name, version and size views all unwrap app, so the dialog needs a non-null
        // app to be shown.
        Glide.with(context).load(app!!.icon).into(boost_icon_imageview)
        //名称
        val boost_name_textview = findViewById<TextView>(R.id.name)
        boost_name_textview.setText(app!!.name)
        //版本
        val app_version_textview = findViewById<TextView>(R.id.app_version)
        app_version_textview.setText("版本：" + app!!.verName)
        //大小
        val app_size_textview = findViewById<TextView>(R.id.app_size)
        // Integer division truncates to whole megabytes: 52,428,800 bytes shows "50MB", and
        // 1,572,864 bytes shows "1MB".
        app_size_textview.setText((app!!.byteSize / (1024 * 1024)).toString() + "MB")
        setOnDismissListener {
            context.applicationContext.getSharedPreferences("googleinstall", Context.MODE_PRIVATE)
                .edit {
                    // Stored inverted: ticking the not-promote box writes promote = false, and
                    // leaving it unticked writes true.
                    putBoolean("promote", !notPromotevar)
                }
            if (!isReturn.element) {
                continuation.resume(Unit)
            }
        }

    }
}

/*
 * Shows progress for an app update download. During onCreate it installs itself as the single
 * shared AppUpdate.downloadListener and clears that slot again on dismissal. Progress events
 * rewrite the percentage text. State events remember the current Download so that cancel can abort
 * it, and the FINISH state closes the dialog. Because the listener slot is shared, assigning a new
 * listener overwrites this one, so only the most recently created dialog receives updates.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.baidu.clientupdate.download.Download
import com.baidu.clientupdate.download.DownloadState
import com.baidu.gamebooster.base.AppUpdate
import com.baidu.ybb.R

class AppUpdateProgressDialog(context: Context, var hideCancel: Boolean) : Dialog(context, R.style.GameBoosterTheme_Dialog) {
    /**
     * Holds the last Download reported by onStateChange. It is null before the first state event
     * and again after FINISH; in those cases cancel only dismisses.
     */
    var currentDownload: Download? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_update_progress)
        val mMainText = findViewById<TextView>(R.id.main_tv)
        mMainText.setText("0%")
        AppUpdate.downloadListener = object : AppUpdate.DownloadListener {
            override fun onProgress(progress: Int) {
                // The value is shown as given, so 42 becomes "42%"; it is not clamped to any
                // range.
                mMainText.text = "$progress%"
            }

            override fun onStateChange(download: Download) {
                currentDownload = download
                if (download != null && download.state == DownloadState.FINISH) {
                    dismiss()
                    currentDownload = null
                    mMainText.setText("100%")
                    AppUpdate.downloadListener = null
                    Log.d("#####", download.downloadFileName)
                }
            }

            // A failure changes the text and shows the cancel button. The dialog stays open until
            // it is cancelled.
            override fun onFailed() {
                mMainText.text = "下载失败"
                findViewById<View>(R.id.cancel_box).visibility = View.VISIBLE
            }

            override fun onMerge() {
            }
        }

        findViewById<TextView>(R.id.title_tv).text = "下载中"

        // Back press cannot close it. With hideCancel set, the dialog only closes when the
        // download reaches FINISH, or through cancel after a failure.
        setCancelable(false)
        if (hideCancel) {
            findViewById<View>(R.id.cancel_box).visibility = View.GONE
        }
        // Clearing the shared listener here covers every way the dialog closes, so later events no
        // longer reach this dialog's views.
        setOnDismissListener {
            AppUpdate.downloadListener = null
        }

        // Cancel aborts the tracked download only if a state event has reported one, and it closes
        // the dialog either way.
        findViewById<View>(R.id.cancel).setOnClickListener {
            currentDownload?.let {
                AppUpdate.cancelDownload(it)
            }
            dismiss()
        }
    }
}

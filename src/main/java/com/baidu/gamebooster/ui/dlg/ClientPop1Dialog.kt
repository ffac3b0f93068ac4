/*
 * Shows a client pop-up and reports the user's choice to a suspended caller through its
 * continuation. The background and close images are loaded with Glide from the ClientPopInfo. The
 * caller, this dialog's close handler and the background click listener (which is given this
 * dialog) share isReturn, which marks whether the continuation has already been resumed.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.ClientPopInfo
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class ClientPop1Dialog(
    val isReturn: Ref.BooleanRef,
    val continuation: Continuation<Boolean>,
    context: Context,
    themeResId: Int,
    val contextInlined: Context,
    val info: ClientPopInfo,
    val hasTask: Boolean,
    val lifecycleScope: LifecycleCoroutineScope
) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_client_pop_1)
        Glide.with(contextInlined).load(info.picture).into((findViewById<View>(R.id.bg) as ImageView))
        Glide.with(contextInlined).load(info.close_picture).into((findViewById<View>(R.id.close) as ImageView))
        // The pop-up is reported through patchClientPop only when the caller has a task and
        // auto_finish is 1. The call runs in lifecycleScope so onCreate does not wait for it.
        if (hasTask && info.auto_finish == 1) {
            lifecycleScope.launch {
                BoosterEngine.patchClientPop(info.id)
            }
        }
        findViewById<View>(R.id.bg).setOnClickListener(ClientPop1ClickListener(this))
        findViewById<View>(R.id.close).setOnClickListener {
            // Resumes with false only if nothing has resumed yet. The flag is then set so that
            // later handlers skip resuming.
            if (!isReturn.element) {
                continuation.resume(false)
            }
            isReturn.element = true
            dismiss()
        }
        // The dialog is not cancelable, so back presses and outside taps cannot close it without
        // resuming the caller.
        setCancelable(false)
    }
}

/*
 * Shows the result of an identity-card submission as a dialog. The constructor stores whether the
 * submission succeeded. onCreate uses that flag to pick the status text, icon, tip and button
 * label. Both click handlers end in dismiss. On failure, the confirm button first asks the
 * listener to reopen submission; on success, dismissing the dialog reports ok to the listener.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.ybb.R

class PostIdCardStatusDialog : Dialog {

    private lateinit var tvStatus: TextView
    private lateinit var tvStatusTip: TextView
    private lateinit var ivClose: ImageView
    private lateinit var ivIdentityAuthStatus: ImageView
    private lateinit var btnConfirm: TextView
    /**
     * Set once in the constructor and read in onCreate, the confirm handler and dismiss.
     */
    private var isSuccess = false

    private var mListener: IdCardStatusListener

    constructor(
        context: Context,
        isSubmitSuccess: Boolean,
        submitIdCardListener: IdCardStatusListener
    ) : super(context, R.style.GameBoosterTheme_Dialog) {
        mListener = submitIdCardListener
        this.isSuccess = isSubmitSuccess
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_identity_auth_status_layout)
        tvStatus = findViewById(R.id.tv_status)
        tvStatusTip = findViewById(R.id.tv_status_tip)
        ivClose = findViewById(R.id.iv_close)
        ivIdentityAuthStatus = findViewById(R.id.iv_identity_auth_status)
        btnConfirm = findViewById(R.id.btn_confirm)

        if (isSuccess) {
            tvStatus.text = "认证成功"
            ivIdentityAuthStatus.setImageDrawable(context.getDrawable(R.drawable.app_icon_identity_auth_success))
            tvStatusTip.text = context.getString(R.string.app_identity_auth_success_tip)

            btnConfirm.text = "好的"
        } else {
            tvStatus.text = "认证失败"
            ivIdentityAuthStatus.setImageDrawable(context.getDrawable(R.drawable.app_icon_identity_auth_error))
            tvStatusTip.text = context.getString(R.string.app_identity_auth_error_tip)
            btnConfirm.text = "重新认证"
        }

        ivClose.setOnClickListener {
            dismiss()
        }
        // On failure, showSubmitIdCard runs before dismiss. On success, only dismiss runs, and it
        // calls ok.
        btnConfirm.setOnClickListener {
            if (!isSuccess) {
                mListener.showSubmitIdCard()
            }
            dismiss()
        }
    }

    /**
     * ok is called after super.dismiss whenever isSuccess is true, whether the close icon, the
     * confirm button or outside code triggered the dismiss.
     */
    override fun dismiss() {
        super.dismiss()
        if (isSuccess) {
            mListener.ok()
        }

    }

    /**
     * 点击按钮监听回调
     */
    interface IdCardStatusListener {
        //重新提交
        fun showSubmitIdCard()
        //认证成功后关闭弹窗时回调
        fun ok()
    }
}

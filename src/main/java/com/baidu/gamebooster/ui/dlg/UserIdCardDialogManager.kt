/*
 * Runs the identity verification flow as a chain of dialogs: a submission dialog, then a result
 * dialog for either outcome, and on success a refresh of the user's ID card info on the main
 * thread. One listener is stored in a shared singleton field. A retry from the result dialog
 * reopens the flow with that stored listener, and the result dialog's OK button reports success
 * through it.
 */
package com.baidu.gamebooster.ui.dlg

import android.content.Context
import com.baidu.gamebooster.helper.UserIdCardHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @description 用户实名认证弹窗
 */
object UserIdCardDialogManager {

    /**
     * Each showIdCardDialog call replaces this listener, and later callbacks read it, so the most
     * recent caller receives successAuth.
     */
    private var mListener: IdCardSuccessListener? = null

    fun getMListener(): IdCardSuccessListener? {
        return mListener
    }

    fun setMListener(mListener: IdCardSuccessListener?) {
        this.mListener = mListener
    }

    fun showIdCardDialog(context: Context, listener: IdCardSuccessListener?) {
        mListener = listener
        SubmitUserIdCardDialog(context, object : SubmitUserIdCardDialog.SubmitIdCardListener {

            override fun submitIdCard(isSuccess: Boolean) {
                // The result dialog appears for both outcomes; only a success also launches the
                // refresh below.
                showIdCardStatusDialog(context, isSuccess)
                if (isSuccess) {
                    //认证成功 刷新用户信息
                    CoroutineScope(Dispatchers.Main).launch {
                        UserIdCardHelper.findIdCardInfo(context)
                    }
                }
            }

            override fun close() {
            }
        }).show()
    }

    /**
     * 展示身份证校验结果 回调
     */
    private fun showIdCardStatusDialog(context: Context, isSuccess: Boolean) {
        PostIdCardStatusDialog(context, isSuccess, object : PostIdCardStatusDialog.IdCardStatusListener {
            // Reopening passes the stored listener back in, so the user can loop through submit
            // and retry any number of times.
            override fun showSubmitIdCard() {
                //再次输入身份信息
                showIdCardDialog(context, mListener)
            }

            override fun ok() {
                //认证成功回调
                mListener?.run {
                    successAuth()
                }
            }

        }).show()
    }

    interface IdCardSuccessListener {
        fun successAuth()
    }
}

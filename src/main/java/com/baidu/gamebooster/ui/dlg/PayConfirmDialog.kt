/*
 * Shows an order confirmation built from a detail map and hands the user's answer to a suspended
 * caller through a continuation. With type 2 it presents a pending unpaid order and adds a
 * cancel-order button. Yes resumes with true, while no and cancel-order resume with false. The
 * shared isReturn flag lets only the first button resume the continuation, and the dialog is not
 * cancellable.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.Utils
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class PayConfirmDialog(
    val isReturn: Ref.BooleanRef,
    val continuation: Continuation<Boolean>,
    context: Context,
    themeId: Int,
    val type: Int,
    val detail: Map<String, String>,
    val fragment: Fragment,
    val activityContext: Context
) : Dialog(context, themeId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sp_pay_confirm)
        findViewById<TextView>(R.id.title).text = if (type == 2) "您有一笔待支付的订单" else "确认订单"
        findViewById<TextView>(R.id.cancel_order).visibility = (if (type == 2) View.VISIBLE else View.GONE)
        // pay_amount and order_expire_time must be present, and pay_amount must parse as a whole
        // number of cents, or !! and toLong throw while the dialog is being built.
        findViewById<TextView>(R.id.amount).text =
            "" + Utils.convertCentToYuan(detail["pay_amount"]!!.toLong()) + "元"
        findViewById<TextView>(R.id.coupon).text = detail["coupon"]
        findViewById<TextView>(R.id.time).text = Utils.getDateTime2(detail["order_expire_time"]!!)
        findViewById<TextView>(R.id.name).text = detail["title"]
        findViewById<TextView>(R.id.vip_amount).text = detail["vip_amount"]
        findViewById<TextView>(R.id.no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isReturn.element) continuation.resume(false)
                isReturn.element = true
                dismiss()
            }
        })
        findViewById<TextView>(R.id.yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isReturn.element) continuation.resume(true)
                isReturn.element = true
                dismiss()
            }
        })
        // This can only be tapped when type is 2, because the button is hidden otherwise.
        findViewById<TextView>(R.id.cancel_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isReturn.element) continuation.resume(false)
                isReturn.element = true
                // Cancel the pending order in the fragment's lifecycle scope
                fragment.lifecycleScope.launch {
                    // This runs in the fragment's lifecycleScope, so it is cancelled if the
                    // fragment is destroyed before it completes. The caller has already received
                    // false by then. id must be present and parse as an Int.
                    BoosterEngine.cancelOrder(detail["id"]!!.toInt())
                }
                dismiss()
            }
        })
        setCancelable(false)
    }
}

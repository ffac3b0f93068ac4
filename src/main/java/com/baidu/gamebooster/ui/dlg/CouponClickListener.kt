/*
 * Handles the exchange button of CouponExchangeDialog. It checks the typed code, puts it into
 * dash-separated groups of four and binds it through BoosterEngine in the fragment's lifecycle
 * scope. On success it shows a dialog naming the coupon, resumes the exchange dialog's
 * continuation with true unless it was already resumed, and dismisses the dialog. On failure it
 * shows the server's error message in the hint.
 */
package com.baidu.gamebooster.ui.dlg

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.boosterengine.BoosterEngine
import kotlin.coroutines.resume
import kotlinx.coroutines.launch

class CouponClickListener(
    private val outer: CouponExchangeDialog,
    private val code: EditText,
    private val hint: TextView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val cdKey = code.text.toString()
        // An invalid code shows a format error and returns before any network call.
        if (!outer.isValid(cdKey)) {
            hint.text = "兑换码格式错误"
            hint.visibility = View.VISIBLE
            return
        }
        hint.visibility = View.GONE
        // Adds a dash after every four characters, then drops the trailing one. For example,
        // ABCDEFGH becomes ABCD-EFGH- and then ABCD-EFGH.
        var newCode = Regex("(.{4})").replace(cdKey, "$1-")
        newCode = newCode.substring(0, newCode.length - 1)
        Log.d("&&&&&", "###$cdKey $newCode")

        outer.fragment.lifecycleScope.launch {
            val response = BoosterEngine.bindCoupon(newCode)
            if (response.success) {
                hint.visibility = View.GONE
                // result is treated as non-null whenever success is true, and the !! throws
                // otherwise.
                val title = response.result!!.title
                val str =
                    String.format("恭喜您获得1张%s", title)
                CommonDialog.showCommonDialog1(
                    outer.contextInlined,
                    "兑换成功",
                    str,
                    "确定",
                    false
                )
                // The flag guards against resuming twice if the dialog was already answered.
                if (!outer.isReturn.element) {
                    outer.continuation.resume(true)
                }
                outer.isReturn.element = true
                outer.dismiss()
            } else {
                hint.visibility = View.VISIBLE
                hint.text = response.errors?.message_cn
            }
        }
    }
}

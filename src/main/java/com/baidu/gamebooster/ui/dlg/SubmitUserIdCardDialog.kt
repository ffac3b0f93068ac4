/*
 * Shows a dialog that asks for a name and an 18-character ID number, checks both, then submits
 * them and reports the outcome to a listener. A click on confirm runs the checks and calls
 * submitIdCard. That method builds a key-sorted parameter map, signs it with an MD5 of the query
 * string plus an app secret, and sends it from a main-thread coroutine. The flags isCanSubmit and
 * isFirstPost are shared between the click handler, the request coroutine and the token-refresh
 * callback. They block repeat submits and allow one token refresh and resubmit per click.
 */
package com.baidu.gamebooster.ui.dlg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.red_response.UserIdCardResponse
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.baidu.gamebooster.ui.widget.ChineseLimitEditText
import com.baidu.ybb.R
import com.brivitor.sdk.BriviTorSdk
import com.brivitor.sdk.TokenRefreshCallback
import com.brivitor.sdk.user.bean.AccessTokenBean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubmitUserIdCardDialog(context: Context, submitIdCardListener: SubmitIdCardListener) : Dialog(context, R.style.GameBoosterTheme_Dialog) {
    private lateinit var etUserName: ChineseLimitEditText
    private lateinit var etIdCard: AppCompatEditText
    private lateinit var ivDeleteIdCard: ImageView
    private lateinit var tvNameError: TextView
    private lateinit var tvIdCardError: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var btnClean: TextView
    var mListener: SubmitIdCardListener = submitIdCardListener
    /**
     * Set to false while a request is in flight so that extra confirm taps are ignored; it is set
     * back to true once a result has been reported.
     */
    var isCanSubmit: Boolean = true
    /**
     * Allows one token refresh and resubmit per confirm click; after that retry it is false, so
     * the same response code then counts as a failure.
     */
    var isFirstPost = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_identity_auth_layout)
        // Back press and outside taps cannot close the dialog; it closes only through btnClean or
        // after a result.
        setCancelable(false)
        etUserName = findViewById(R.id.et_user_name)
        etIdCard = findViewById(R.id.et_identity_number)
        ivDeleteIdCard = findViewById(R.id.iv_delete_identity)
        tvNameError = findViewById(R.id.tv_name_error)
        tvIdCardError = findViewById(R.id.tv_id_card_error)
        btnConfirm = findViewById(R.id.btn_confirm)
        btnClean = findViewById(R.id.btn_clean)
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any edit to the name hides its error again until the next confirm.
            override fun afterTextChanged(s: Editable?) {
                tvNameError.visibility = View.INVISIBLE
            }

        })
        etIdCard.addTextChangedListener(object : TextWatcher {

            // Hides the ID error and shows the delete icon only while the field holds text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvIdCardError.visibility = View.INVISIBLE
                if (etIdCard.text.toString().isNotEmpty()) {
                    ivDeleteIdCard.visibility = View.VISIBLE
                } else {
                    ivDeleteIdCard.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        ivDeleteIdCard.setOnClickListener {
            etIdCard.setText("")
        }
        btnConfirm.setOnClickListener {
            if (isCanSubmit.not()) {
                return@setOnClickListener
            }
            val idCard = etIdCard.text.toString()
            val userName = etUserName.text.toString()
            if (TextUtils.isEmpty(userName)) {
                tvNameError.visibility = View.VISIBLE
            }
            // Only the length is checked; a 17-character entry shows the error, while any 18
            // characters pass.
            if (idCard.length != 18) {
                tvIdCardError.visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(userName) && idCard.length == 18) {
                // Resets the retry allowance so that each new submit may refresh the token once.
                isFirstPost = true
                isCanSubmit = false
                submitIdCard(idCard, userName)
            }

        }
        // Dismisses the dialog and tells the listener that the user closed it without submitting.
        btnClean.setOnClickListener {
            dismiss()
            mListener.close()
        }
    }

    /**
     * The access token is read from BriviTorSdk on every call, so a resubmit after a refresh picks
     * up the new token.
     */
    fun submitIdCard(idCard: String, idCardName: String) {
        val map = HashMap<String,String>()
        val secreat: String
        val appKey: String
        // The test build and the production build use different secret and key pairs.
        if (!G.isTest(context)) {
            secreat = "YOUR_APP_SECRET"
            appKey = "YOUR_APP_KEY"
        } else {
            secreat = "YOUR_TEST_APP_SECRET"
            appKey = "YOUR_TEST_APP_KEY"
        }
        val accessToken = BriviTorSdk.getInstance().accessToken
        map["appKey"] = appKey

        map["times"] = System.currentTimeMillis().toString()
        map["cuid"] = G.cuid
        map["accessToken"] = accessToken.accessToken
        map["idCard"] = idCard
        map["idCardName"] = idCardName
        // Keys sort by string order: accessToken, appKey, cuid, idCard, idCardName, times. The
        // LinkedHashMap keeps that order for signing and sending.
        val sortMap = (map.toList().sortedBy { (key, _) -> key }).toMap()
        val values = LinkedHashMap<String, String>(sortMap)

        // Sign the key-sorted query string together with the app secret
        var queryStr: String = ""
        for (item in values) {
            // Builds "accessToken=…&appKey=…&…"; values are joined raw, with no URL encoding.
            queryStr += item.key + "=" + item.value + "&"

        }
        queryStr = queryStr.removeSuffix("&")
        var str = AESUtils.md5(queryStr + secreat)

        // Keeps the 16 characters at indexes 8 through 23 of the digest string.
        str = str.substring(8, 24)
        // cliSign is added after signing, so it is not part of the signed string.
        values.put("cliSign", str)
        // Because the coroutine runs on the main dispatcher, the listener calls and dismiss happen
        // on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response: UserIdCardResponse? = BoosterEngine.submitIdCard(values)
                if (response != null) {
                    // On this code, refresh the token once and submit again
                    if (response.code == 1100006 && isFirstPost) {
                        // The bean passed to onComplete is not used; the retry reads the fresh
                        // token again from the SDK.
                        BriviTorSdk.getInstance().refreshToken(object : TokenRefreshCallback {
                            override fun onComplete(accessTokenBean: AccessTokenBean?) {
                                isFirstPost = false
                                submitIdCard(idCard, idCardName)
                            }

                            override fun onError(message: String?) {
                                Log.d("******", message);
                                // The error callback switches back to the main thread before it
                                // touches the listener or the dialog.
                                CoroutineScope(Dispatchers.Main).launch {
                                    mListener.submitIdCard(false)
                                    isCanSubmit = true
                                    dismiss()
                                }
                            }

                        })
                        // Skips the result reporting below, so the dialog stays open while the
                        // refresh and retry run.
                        return@launch
                    }
                }

                // A null response, any non-zero code, or a second 1100006 after the retry is
                // reported as a failure.
                if (response != null && response.code == 0) {
                    mListener.submitIdCard(true)
                } else {
                    mListener.submitIdCard(false)
                }
                isCanSubmit = true
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * submitIdCard receives the outcome of a request; close is called only when the user dismisses
     * the dialog with btnClean.
     */
    interface SubmitIdCardListener {
        fun submitIdCard(isSuccess: Boolean)
        fun close()
    }
}

/*
 * Opens the user or the privacy agreement page in WebActivity. The matching URL goes into the
 * Intent extra "url" and a Chinese title into "title", which WebActivity reads from the started
 * Intent.
 */
package com.baidu.gamebooster.base

import android.content.Context
import android.content.Intent

import com.baidu.gamebooster.WebActivity

object BaiduAgreement {

    const val privacy_agreement = "https://www.portal.example/termofservice/professionalysxy.htm"

    const val user_agreement = "https://www.portal.example/termofservice/professionaldeal.htm"

    fun openUserAgreement(context: Context) {
        context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", user_agreement).putExtra("title", "用户协议"))
    }

    fun openPrivacyAgreement(context: Context) {
        context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", privacy_agreement).putExtra("title", "隐私协议"))
    }

}

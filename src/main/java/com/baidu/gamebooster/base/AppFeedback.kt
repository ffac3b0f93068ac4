/*
 * Opens the support site's leave-a-message page inside WebActivity, titled with the Chinese word
 * for feedback.
 */
package com.baidu.gamebooster.base

import android.content.Context

import com.baidu.gamebooster.WebActivity

object AppFeedback {

    fun goFeedback(context: Context) {
        WebActivity.go(context, "反馈", "https://support.portal.example/kefu_vue/dist/index.html#/leaveMessage?orgi=vendor")
    }

}

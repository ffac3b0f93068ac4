/*
 * Logs a common stat event for the given page when the identity-auth dialog shows; failures are
 * only printed.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import com.baidu.gamebooster.base.AppStat

internal suspend fun showUserIdentityAuthEvent(
    context: Activity,
    page: String
) {
    try {
        AppStat.eventCommonStatInfo(context, page, "event_show_user_identity_auth_dia")
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

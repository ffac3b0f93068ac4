/*
 * Runs the steps that start boosting an app after a tap. It is a suspend function so it can wait
 * on dialogs and delays. It first lets AppCommon's identity check end the flow. If another app is
 * boosting, it asks the user before clearing the current app and stopping the VPN. It may open the
 * floating menu, retries VPN permission until granted or declined, then records the app and opens
 * BoosterActivity. Any exception is printed and ends the flow.
 */
package com.baidu.gamebooster.ui.viewholder

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.ui.dlg.CommonDialog
import kotlinx.coroutines.delay

/**
 * @description:加速点击回调
 */
internal suspend fun runBoosterCore(
    app: BaseApp,
    isBoosting: Boolean,
    isCurrentAppBoosting: Boolean,
    activity: Activity,
    fragment: Fragment,
    page: String,
) {
    try {
        //第一步:判断是否实名认证
        if (AppCommon.judgeShowIdentityAuth(
                app,
                isBoosting,
                isCurrentAppBoosting,
                activity,
                fragment,
                page
            )
        ) {
            return
        }

        //第二步:停止上一个应用加速
        if (isBoosting && !isCurrentAppBoosting) {
            // A true result confirms the switch; declining returns without touching the running
            // boost.
            if (CommonDialog.showChangeBoostWarningDialog(activity)) {
                BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
                BoosterEngine.stopVpn()
                //android 6.0 及以下停止VPN后等待0.5s
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    delay(500)
                }
            } else {
                return
            }
        }
        //第三步:显示浮动按钮
        if (BoosterEngine.boosterAppRepository.getAssistiveTouch() == "true") {
            BoosterMenu.openMenuAtBoost(activity)
        }
        //第四步:开启VPN
        while (!BoosterEngine.isAuthVpn()) {
            if (!BoosterEngine.requestVpn(fragment.requireActivity())) {
                //弹窗提示开启VPN
                if (!CommonDialog.showVpnPromoteDialog(activity)) {
                    return
                }
            } else {
                break
            }
        }
        //第五步:界面跳转
        AppStat.eventBooster(activity, app.packageName!!, app.currentLocation!!, page)
        Log.d("###app", "$app, ${app.appType}")
        // The app is stored as current before BoosterActivity is launched.
        BoosterEngine.boosterAppRepository.setCurrentBoosterApp(app)
        activity.startActivity(Intent(activity, BoosterActivity::class.java))
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/*
 * Handles the outcome of an authorization started from the sync-login screen. On success it writes
 * login flags, the authorization time, and the token and user beans to shared preferences. It then
 * notifies the global login callback if one is set and finishes the activity with RESULT_OK. On
 * error it shows a toast and finishes the activity. Both paths return early when the host activity
 * is no longer alive.
 */
package com.brivitor.sdk.user.biz.b.a;

import android.app.Activity;
import android.content.Intent;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.SynLoginActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

public final class SynLoginAuthCallback
        implements AuthorizationHelper.AuthCallback {

    /**
     * Supplies the host activity and the optional login callback.
     */
    final SynLoginPresenter presenter;

    public SynLoginAuthCallback(SynLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAuthorized(AccessTokenBean accessTokenBean, UserInfoBean userInfoBean) {
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        try {
            SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
            SPUtils.put(SingletonHolder.APPLICATION, "userId", -1);
            SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
            long startAuthTime = System.currentTimeMillis();
            // The authorization time is stored in epoch milliseconds through the host activity
            // context, while the other values are written through the application context.
            SPUtils.put(presenter.mHostActivity, "user_authorization_time", startAuthTime);
            SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION, "authUserInfo", userInfoBean);
            SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION, "accessTokenData", accessTokenBean);
            // mCallback is copied from the global holder when the presenter is created and may be
            // null.
            if (presenter.mCallback != null) {
                presenter.mCallback.onComplete();
            }
            Intent intent = new Intent();
            // The extra flag tells the caller that login succeeded.
            intent.putExtra("is_login_success_after_register", true);
            ((SynLoginActivity) presenter.mHostActivity).setResult(Activity.RESULT_OK, intent);
            ((SynLoginActivity) presenter.mHostActivity).finish();
            
        } catch (Exception e) {
            // Any exception while storing or finishing is only logged, and the activity may then
            // stay open.
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    @Override
    public void onError(String error) {
        // The toast is shown even when the activity is already gone.
        ToastHelper.show("同步失败，请重新登录！");
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        ((SynLoginActivity) presenter.mHostActivity).finish();
        ((SynLoginActivity) presenter.mHostActivity).stopProgress();
    }
}

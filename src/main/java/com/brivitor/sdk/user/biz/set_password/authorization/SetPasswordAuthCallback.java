/*
 * Receives the result of AuthorizationHelper.startAuthorization for a newly registered account. On
 * success it writes the credentials, login flags and authorization data to shared preferences,
 * tells the stored login callback, and closes the screen as logged in. On error it shows the
 * message, logs out the local session and closes the screen as failed. It reaches the host
 * activity and the callback through the AuthorizationPresenter2 it is given, so that presenter
 * must already have run onCreate.
 */
package com.brivitor.sdk.user.biz.set_password.authorization;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.SetPasswordActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

public final class SetPasswordAuthCallback implements AuthorizationHelper.AuthCallback {

    /**
     * Supplies the host activity and the optional login callback.
     */
    final AuthorizationPresenter2 presenter;
    /**
     * Response from checkLogin; its user id and open id are the values stored on success.
     */
    final LoginBean loginBean;
    final String username;
    final String password;

    public SetPasswordAuthCallback(AuthorizationPresenter2 presenter, LoginBean loginBean, String username, String password) {
        this.presenter = presenter;
        this.loginBean = loginBean;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onAuthorized(AccessTokenBean authToken, UserInfoBean authUserInfo) {
        // An exception partway through is only logged. Writes already made stay in place, and the
        // remaining steps are skipped, including finishLogin.
        try {
            // The cast keeps only the low 32 bits of the id returned by getUserId.
            int userId = (int) loginBean.getUserId();
            SPUtils.put(SingletonHolder.APPLICATION, "username", username);
            SPUtils.put(SingletonHolder.APPLICATION, "password", password);
            SPUtils.put(SingletonHolder.APPLICATION, "third_open_id", loginBean.getOpid());
            SPUtils.put(SingletonHolder.APPLICATION, "login_type", "0");
            SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
            SPUtils.put(SingletonHolder.APPLICATION, "userId", userId);
            SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
            // The authorization time and the two beans are written through the activity, not the
            // application context.
            SPUtils.put(presenter.mHostActivity, "user_authorization_time", System.currentTimeMillis());
            SPUtils.saveBeanToPrefences(presenter.mHostActivity, "authUserInfo", authUserInfo);
            SPUtils.saveBeanToPrefences(presenter.mHostActivity, "accessTokenData", authToken);
            if (presenter.mCallback != null) {
                presenter.mCallback.onComplete();
            }
            ((SetPasswordActivity) presenter.mHostActivity).finishLogin(true);
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    @Override
    public final void onError(String msg) {
        // If the activity is no longer alive, nothing happens: no toast, no logout and no finish.
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        ToastHelper.show(msg);
        // The local login state is cleared before the screen reports failure.
        DataManager.instance().spFetcher.logout();
        ((SetPasswordActivity) presenter.mHostActivity).endLoad();
        ((SetPasswordActivity) presenter.mHostActivity).finishLogin(false);
    }
}

/*
 * Saves a successful authorization into shared preferences and reports the result to the host
 * loading activity. It is built with the presenter, the LoginBean from the check-login response
 * and a login type. onAuthorized writes the login flags, user id, open id, timestamp and
 * serialized beans, then notifies the presenter's callback and the activity. onError shows the
 * message, logs out through the data manager and reports failure.
 */
package com.brivitor.sdk.user.biz.one_login.a;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

public final class LoginAuthCallback implements AuthorizationHelper.AuthCallback {

    final OneLoginLoadingPresenter presenter;
    final LoginBean loginBean;

    final int loginType;

    public LoginAuthCallback(OneLoginLoadingPresenter presenter, LoginBean loginBean, int loginType) {
        this.presenter = presenter;
        this.loginBean = loginBean;
        this.loginType = loginType;
    }

    @Override
    public void onAuthorized(AccessTokenBean data, UserInfoBean mUserInfoBean) {
        try {
            // The id is narrowed with an int cast before it is stored under "userId", so a value
            // outside the int range would not be kept intact.
            int userId = (int) loginBean.getUserId();
            // The username and password entries are blanked, so account-password credentials do
            // not sit beside the third-party session being saved.
            SPUtils.put(SingletonHolder.APPLICATION, "username", "");
            SPUtils.put(SingletonHolder.APPLICATION, "password", "");
            // Types 1, 2 and 4 are stored as their own string; any other value, for example 0 or
            // 3, is stored as "3".
            if (loginType == 1) {
                SPUtils.put(SingletonHolder.APPLICATION, "login_type", "1");
            } else if (loginType == 2) {
                SPUtils.put(SingletonHolder.APPLICATION, "login_type", "2");
            } else if (loginType == 4) {
                SPUtils.put(SingletonHolder.APPLICATION, "login_type", "4");
            } else {
                //其他
                SPUtils.put(SingletonHolder.APPLICATION, "login_type", "3");
            }

            //第三方登录openId
            String opid = loginBean.getOpid();
            SPUtils.put(SingletonHolder.APPLICATION, "third_open_id", opid);
            SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
            SPUtils.put(SingletonHolder.APPLICATION, "userId", userId);
            SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
            // The authorization time is written through the host activity context rather than the
            // application, as epoch milliseconds.
            SPUtils.put(presenter.mHostActivity, "user_authorization_time", System.currentTimeMillis());
            //保存用户信息到sp
            SPUtils.saveBeanToPrefences(presenter.mHostActivity, "authUserInfo", mUserInfoBean);
            //缓存授权返回的token
            SPUtils.saveBeanToPrefences(presenter.mHostActivity, "accessTokenData", data);

            // mCallback is whatever the global holder had when the presenter was created, so it
            // may be null and is then skipped.
            if (presenter.mCallback != null) {
                presenter.mCallback.onComplete();
            }
            //授权成功
            ((OneLoginLoadingActivity) presenter.mHostActivity).loginComplete(true);
        } catch (Exception e) {
            // Any exception in the steps above is only logged, so loginComplete is never called
            // for that attempt and the activity gets no result.
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    @Override
    public void onError(String msg) {
        // If the host activity is no longer alive, no toast, logout or completion call happens.
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        ToastHelper.show(msg);
        // Stored login state is cleared before failure is reported, so a failed authorization does
        // not leave a half-logged-in session.
        DataManager.instance().spFetcher.logout();
        //授权失败
        ((OneLoginLoadingActivity) presenter.mHostActivity).loginComplete(false);
    }
}

/*
 * Finishes a login for the host login screen once authorization returns, and reports the outcome
 * to the SDK callback taken from the global holder. onCreate captures that callback and clears the
 * success flag. Each start method gives the helper a callback: on success it writes login state
 * into shared preferences, sets the flag, calls onComplete and finishes the activity; on failure
 * it shows the message, logs out and records a failure code. onDestroy then reports onError with
 * the stored codes unless the flag is set, and clears the callback both here and in the holder.
 */
package com.brivitor.sdk.user.biz.login.authorization;

import android.os.Bundle;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.LoginErrorBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

/**
 * 功能：授权
 */

public final class AuthorizationPresenter extends BaseActBizPresenter<LoginActivity, BaseActBizModel> {
    /**
     * Defaults describe a cancelled login: if the screen closes without success and without a
     * setResultCode call, onDestroy reports resultCode 1001, errorCode 1 and this message.
     */
    private int resultCode = 1001;
    private int errorCode = 1;
    private String errorMsg = "登录取消";
    LoginBriviTorCallback mCallback;
    public boolean isLoginSuccess = false;

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // Read once here, so later changes to the holder's field are not seen by this presenter.
        mCallback = UserGlobalDataHolder.InstanceHolder.getInstance().mCallback;
        isLoginSuccess = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached only without success; for example, after an authorization error has set 1004,
        // the callback's onError receives resultCode 1004 and errorCode 1.
        if(mCallback != null && !isLoginSuccess) {
            LoginErrorBean errorBean = new LoginErrorBean();
            errorBean.setResultCode(resultCode);
            errorBean.setErrorCode(errorCode);
            errorBean.setErrorMsg(errorMsg);
            mCallback.onError(errorBean);
        }
        // Clearing both references stops a later presenter from reporting again through the same
        // callback.
        mCallback = null;
        UserGlobalDataHolder.InstanceHolder.getInstance().mCallback = null;
    }

    /**
     * Overwrites the values onDestroy will report; both error branches below call it with 1004.
     */
    public void setResultCode(int resultCode, int errorCode, String msg) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.errorMsg = msg;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    /**
     * loginType decides what is remembered. Type 0 keeps username and password, while 1, 2 and 4
     * blank them and store the third-party open id instead. Any other value also blanks the
     * credentials and stores the open id, but leaves login_type unchanged.
     */
    public void startAuthorization(final LoginBean loginBean, final int loginType, final String username, final String password) {
        AuthorizationHelper.startAuthorization(loginBean, new AuthorizationHelper.AuthCallback() {
            @Override
            public void onAuthorized(AccessTokenBean accessTokenBean, UserInfoBean authUserInfo) {
                try {
                    // The id is cast to int before both the activity record and the userId
                    // preference use it.
                    int userId = (int) loginBean.getUserId();
                    if (loginType == 0) {
                        ((LoginActivity)mHostActivity).recordLoginUserData(userId, username, password);
                        SPUtils.put(SingletonHolder.APPLICATION, "username", username);
                        SPUtils.put(SingletonHolder.APPLICATION, "password", password);
                        SPUtils.put(SingletonHolder.APPLICATION, "login_type", "0");
                    } else {
                        SPUtils.put(SingletonHolder.APPLICATION, "username", "");
                        SPUtils.put(SingletonHolder.APPLICATION, "password", "");
                        if (loginType == 1) {
                            SPUtils.put(SingletonHolder.APPLICATION, "login_type", "1");
                        } else if (loginType == 2) {
                            SPUtils.put(SingletonHolder.APPLICATION, "login_type", "2");
                        } else if (loginType == 4) {
                            SPUtils.put(SingletonHolder.APPLICATION, "login_type", "4");
                        }
                        String openId = loginBean.getOpid();
                        SPUtils.put(SingletonHolder.APPLICATION, "third_open_id", openId);
                    }
                    // These keys mark the user as logged in and allow auto login, and userId
                    // records who it is. The timestamp and both beans are written through the host
                    // activity's context instead of the application.
                    SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
                    SPUtils.put(SingletonHolder.APPLICATION, "userId", userId);
                    SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
                    SPUtils.put(mHostActivity, "user_authorization_time", System.currentTimeMillis());
                    SPUtils.saveBeanToPrefences(mHostActivity, "authUserInfo", authUserInfo);
                    SPUtils.saveBeanToPrefences(mHostActivity, "accessTokenData", accessTokenBean);
                } catch(Exception e) {
                    // A failed write is only logged, and the flow below still counts the login as
                    // a success.
                    ConsoleLogger.printMessage(e.getMessage());
                }
                // Set before finish, so the onDestroy that follows skips the error report.
                isLoginSuccess = true;
                if(mCallback != null) {
                    mCallback.onComplete();
                }
                ((LoginActivity)mHostActivity).finish();
            }

            @Override
            public void onError(String errMsg) {
                // If the activity is gone, nothing is changed, so onDestroy reports whatever codes
                // were already set.
                if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                    return;
                }
                ToastHelper.show(errMsg);
                // Logs out locally and records 1004, so onDestroy reports this failure instead of
                // the cancel default. endLoad keeps the screen open for another try.
                DataManager.instance().spFetcher.logout();
                setResultCode(1004, 1, "授权获取用户信息失败");
                ((LoginActivity)mHostActivity).endLoad();
            }
        });
    }

    /**
     * Completes the same way as startAuthorization but from an auth code: it stores -1 as userId
     * and writes no credentials, open id or login_type.
     */
    public void startBriviTorLogin(String mAuthCode) {
        AuthorizationHelper.startBriviTorLogin(mAuthCode, new AuthorizationHelper.AuthCallback() {
            @Override
            public void onAuthorized(AccessTokenBean accessTokenBean, UserInfoBean authUserInfo) {
                try {
                    // 自动登录标识
                    SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
                    // 记录登录用户的userId
                    SPUtils.put(SingletonHolder.APPLICATION, "userId", -1);
                    // 登录状态标识
                    SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
                    SPUtils.put(mHostActivity, "user_authorization_time", System.currentTimeMillis());
                    SPUtils.saveBeanToPrefences(mHostActivity, "authUserInfo", authUserInfo);
                    SPUtils.saveBeanToPrefences(mHostActivity, "accessTokenData", accessTokenBean);
                } catch(Exception e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
                isLoginSuccess = true;
                if(mCallback != null) {
                    mCallback.onComplete();
                }
                ((LoginActivity)mHostActivity).finish();
            }

            @Override
            public void onError(String errMsg) {
                if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                    return;
                }
                ToastHelper.show(errMsg);
                DataManager.instance().spFetcher.logout();
                setResultCode(1004, 1, "授权获取用户信息失败");
                ((LoginActivity) mHostActivity).endLoad();
            }
        });
    }
}

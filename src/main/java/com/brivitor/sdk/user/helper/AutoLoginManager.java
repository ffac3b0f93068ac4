/*
 * Runs a silent sign-in from stored preferences and reports the outcome to one
 * LoginBriviTorCallback. autoLogin checks the auto-login flag, the age of the last authorization
 * and the saved token, then fetchUserInfo asks the server for the user with that token. If that
 * request fails, it asks once for a new token through RefreshTokenObserver, which passes the new
 * token back into fetchUserInfo; a second failure logs out. The activity, callback, refresh flag
 * and subscriptions are static and shared across calls, so only one sign-in should run at a time,
 * and release clears them after success or error.
 */
package com.brivitor.sdk.user.helper;

import android.app.Activity;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginErrorBean;
import com.brivitor.sdk.user.bean.UserInfoBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class AutoLoginManager {

    /**
     * Used only for preference access in autoLogin; release sets it back to null.
     */
    private static Activity mActivity;
    private static LoginBriviTorCallback mCallback;
    /**
     * Allows one token refresh per autoLogin call: reset to true at its start and set false before
     * the refresh request, so a failure after the refresh ends in logout instead of another
     * refresh.
     */
    private static boolean canRefreshToken = true;
    private static CompositeDisposable mCompositeDisposable;

    public static void autoLogin(Activity activity, LoginBriviTorCallback callback) {
        mActivity = activity;
        mCallback = callback;
        canRefreshToken = true;
        // A missing key reads as false, so with no stored flag the call goes straight to the error
        // path.
        boolean autoLoginFlag = (Boolean) SPUtils.get(activity, "Auto_login", Boolean.FALSE);
        if (!autoLoginFlag) { // 无需自动登录
            Rlog.d("SplashLogic", "无需自动登录");
            SPUtils.put(mActivity, "login_type", "0");
            notifyError("无需自动登录");
            return;
        }
        long longinTime = System.currentTimeMillis();
        // The default is the current time, so with no stored authorization time the interval is 0
        // and the age check passes.
        long userAuthorizationTime = (Long) SPUtils.get(mActivity, "user_authorization_time", Long.valueOf(longinTime));
        long intervalTime = longinTime - userAuthorizationTime;
        // 2,592,000,000 ms is 30 × 86,400,000 ms, i.e. 30 days; an authorization stored 31 days
        // ago gives a larger interval, so the stored login is cleared.
        if (intervalTime > 2592000000L) {
            DataManager.instance().spFetcher.logout();
            Rlog.d("SplashLogic", "SplashActivity_autoLogin   intervalTime " + intervalTime);
            SPUtils.put(mActivity, "login_type", "0");
            notifyError("超过30天，登录状态失效");
            return;
        }
        AccessTokenBean accessTokenBean = (AccessTokenBean) SPUtils.getBeanFromPrefences(mActivity, "accessTokenData");
        // With no saved token there is nothing to try, so the stored login is cleared before
        // reporting.
        if (accessTokenBean == null) {
            DataManager.instance().spFetcher.logout();
            notifyError("无token数据");
            return;
        }
        // 优选调用获取用户信息接口，失败再调用刷新token接口
        fetchUserInfo(accessTokenBean);
    }

    /**
     * Package-private so RefreshTokenObserver can retry with a fresh token; the anonymous observer
     * captures accessTokenBean, which is saved on success and whose refresh token is used on
     * failure.
     */
    static void fetchUserInfo(AccessTokenBean accessTokenBean) {
        addSubscribe(DataManager.instance().getUserInfo(accessTokenBean.getAccessToken())
                .subscribeWith(new ServerResponseObserver("getUserInfo", UserInfoBean.class) {

                    @Override
                    public void onSuccess(Object result) {
                        UserInfoBean userInfoBean = (UserInfoBean) result;
                        // On success the login is marked persistent, and the token that worked,
                        // possibly a refreshed one, replaces the stored token.
                        SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", Boolean.TRUE);
                        SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", Boolean.TRUE);
                        SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION, "authUserInfo", userInfoBean);
                        SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION, "accessTokenData", accessTokenBean);
                        LoginBriviTorCallback callback = mCallback;
                        if (callback != null) {
                            callback.onComplete();
                        }
                        // Runs after the callback, so the callback fires before the shared state
                        // is cleared and this run's subscriptions are disposed.
                        release();
                    }

                    @Override
                    public void onErrorCode(String errorCode) {
                        // An error code and a maintenance message take the same path: the first
                        // failure tries a refresh, the second logs out and reports.
                        if (canRefreshToken) {
                            canRefreshToken = false;
                            DataManager.instance();
                            addSubscribe(AccountApi.refreshToken(accessTokenBean.getRefreshToken())
                                    .subscribeWith(new RefreshTokenObserver("refreshToken", AccessTokenBean.class)));
                        } else {
                            DataManager.instance().spFetcher.logout();
                            notifyError(errorCode);
                        }
                    }

                    @Override
                    public void onMaintainMessage(String msg) {
                        if (canRefreshToken) {
                            canRefreshToken = false;
                            DataManager.instance();
                            addSubscribe(AccountApi.refreshToken(accessTokenBean.getRefreshToken())
                                    .subscribeWith(new RefreshTokenObserver("refreshToken", AccessTokenBean.class)));
                        } else {
                            DataManager.instance().spFetcher.logout();
                            notifyError(msg);
                        }
                    }
                }));
    }

    /**
     * Reports every failure with result code 9999 and error code 1, with msg as the only detail;
     * release runs even when no callback is set.
     */
    static void notifyError(String msg) {
        if (mCallback != null) {
            LoginErrorBean errorBean = new LoginErrorBean();
            errorBean.setResultCode(9999);
            errorBean.setErrorCode(1);
            errorBean.setErrorMsg(msg);
            mCallback.onError(errorBean);
        }
        release();
    }

    private static void addSubscribe(Disposable disposable) {
        // Created lazily; release only clears it, so the same container is reused by later calls.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    private static void release() {
        mActivity = null;
        mCallback = null;
        if (mCompositeDisposable != null) {
            // CompositeDisposable.clear disposes the pending requests but, unlike dispose, leaves
            // the container usable for the next add.
            mCompositeDisposable.clear();
        }
    }
}

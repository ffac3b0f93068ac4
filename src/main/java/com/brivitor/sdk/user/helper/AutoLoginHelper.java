/*
 * Attempts a silent login from credentials saved in SPUtils and reports the outcome to a
 * LoginBriviTorCallback. autoLogin reads the saved username, password, open id, auto-login flag,
 * login type and last authorization time. It stops with an error when auto-login is off, nothing
 * is saved, the type is empty or the last authorization is over 30 days old. Type "0" first
 * requests a sign key and auth code, while "1" and "2" build a request from the open id; every
 * route ends in checkLogin, which passes success to AuthorizationHelper and saves the result.
 * autoLoginError and a completed save call reset(), clearing the static state.
 */
package com.brivitor.sdk.user.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.OkHttpInitializer;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.basic.global.BriviTorURL;
import com.brivitor.sdk.libcommon.aesc.TripleDesUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.LoginErrorBean;
import com.brivitor.sdk.user.bean.UserInfoBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 自动登录Helper类
 */
public final class AutoLoginHelper {
    /**
     * Holds every request of the current attempt; reset() clears it, which disposes requests still
     * running.
     */
    private static CompositeDisposable mCompositeDisposable;

    /**
     * Serves as the preferences context for reads and for login_type writes; reset() sets it to
     * null.
     */
    public static Activity mActivity;
    public static LoginBriviTorCallback mCallback;

    /**
     * Copied from preferences at the start of autoLogin and read later by async handlers, so they
     * hold the values of the latest call.
     */
    public static String openId;
    public static String mSavedUsername;
    public static String mSavedPassword;

    /**
     * 自动登录
     */

    public static void autoLogin(Activity activity,LoginBriviTorCallback callback) {

        mActivity = activity;
        mCallback = callback;

        //自动登录
        mSavedUsername = (String) SPUtils.get(mActivity,
                "username", "");

        mSavedPassword = (String) SPUtils.get(mActivity,
                "password", "");

        openId = (String) SPUtils.get(mActivity,
                "third_open_id", "");

        Rlog.d("SplashLogic", "自动登录流程 openId:" + openId);

        // The default is false, so an install that never stored the flag skips auto-login.
        boolean isAutoLogin =
                (boolean) SPUtils.get(mActivity, "Auto_login", false);
        //未开启自动登录或没有登录账号时，返回错误
        if (!isAutoLogin) {
            Rlog.d("SplashLogic", "无需自动登录");
            SPUtils.put(mActivity, "login_type", "0");

            autoLoginError(9999, 1, "无需自动登录");
            return;
        } else if (TextUtils.isEmpty(mSavedUsername) && TextUtils.isEmpty(openId)) {
            DataManager.instance().spFetcher.logout();
            Rlog.d("SplashLogic", "SplashActivity_autoLogin   TextUtils.isEmpty(username");
            SPUtils.put(mActivity, "login_type", "0");

            autoLoginError(9999, 1, "无需自动登录");
            return;
        }
        //登录方式
        String loginType = (String) SPUtils.get(mActivity, "login_type", "0");
        // loginType defaults to "0", so this branch runs only when an empty string was stored.
        if (TextUtils.isEmpty(loginType)) {
            Rlog.d("SplashLogic", "TextUtils.isEmpty(loginType)");
            DataManager.instance().spFetcher.logout();

            autoLoginError(9999, 1, "无需自动登录");
            return;
        }

        //判断登录时间，如果已经超过30天，清除缓存信息
        long lastLoginTime = (long) SPUtils.get(mActivity, "user_authorization_time", System.currentTimeMillis());
        // 30 *24 * 3600 * 1000 = 2592000000
        long intervalTime = System.currentTimeMillis() - lastLoginTime;
        // The comparison is strict, so exactly 30 days still passes. A login 31 days ago gives
        // 2678400000 ms, which is above 2592000000, so the session expires.
        if (intervalTime > 2592000000L) {
            DataManager.instance().spFetcher.logout();
            Rlog.d("SplashLogic", "SplashActivity_autoLogin   intervalTime " + intervalTime);
            SPUtils.put(mActivity, "login_type", "0");

            autoLoginError(9999, 1, "超过30天，登录状态失效");

            return;
        }

        Rlog.d("SplashLogic", "autoLogin：loginType：" + loginType);
        switch (loginType) {
            case "0":
                //通过authCode获取签名密钥，再进行登录校验
                String userName = mSavedUsername;
                DataManager.instance();
                // Asks for a sign key and auth code for the username; the request built in
                // onSuccess carries a hash of the password, not the password itself.
                Disposable disposableAuthCodeReq = AccountApi.authCode(userName, false)
                        .subscribeWith(new ServerResponseObserver<AccessTokenBean>("authCode",
                                AccessTokenBean.class) {
                            @Override
                            public void onSuccess(AccessTokenBean data) {

                                OkHttpInitializer.setHostUrl(mActivity, BriviTorURL.getHOST());
                                String signKey = data.getSignKey();
                                int userId = data.getUserId();
                                String authCode = data.getAuthCode();

                                // Applies MD5 twice: first over the user id, "##" and the saved
                                // password, then over that digest with the sign key appended. For
                                // user id 42 and password p, the first input is "42##p".
                                String ss = TripleDesUtil.stringToMD5(userId + "##" + mSavedPassword);
                                String secondpw = TripleDesUtil.stringToMD5(ss + signKey);

                                CheckLoginRequestBean bean = new CheckLoginRequestBean();
                                bean.setUserName(userName);
                                bean.setSignPwd(secondpw);
                                bean.setAuthCode(authCode);
                                // The third type mirrors the login type, as in the "1" and "2"
                                // branches.
                                bean.setThirdType(0);

                                checkLogin(bean);

                            }

                            // Unlike checkLogin's failures, this path leaves login_type alone; it
                            // reports result code 1003, then clears the stored login data.
                            @Override
                            public void onErrorCode(String msg) {
                                //处于登录状态，但是无法完成自动登录
                                autoLoginError(1003, 1, msg);
                                DataManager.instance().spFetcher.logout();
                            }

                            @Override
                            public void onMaintainMessage(String message) {
                                //自动登录错误
                                autoLoginError(1003, 1, message);

                                DataManager.instance().spFetcher.logout();
                            }

                            // After the base handling, it ends the attempt with code 1003 and an
                            // empty message and clears the stored login data.
                            @Override
                            public void onParsed(Object data) {
                                super.onParsed(data);
                                //自动登录错误
                                autoLoginError(1003, 1, "");
                                DataManager.instance().spFetcher.logout();

                            }
                        });
                addSubscribe(disposableAuthCodeReq);
                break;
            case "1":
                //微信登录
                CheckLoginRequestBean bean = new CheckLoginRequestBean();
                // Open-id routes send the device id and set isAuto to "1"; no username or password
                // is used.
                bean.setPadUnique(HttpConfig.CUID);
                bean.setOpid(String.valueOf(openId));
                bean.setThirdType(1);
                bean.setIsAuto("1");
                checkLogin(bean);
                break;
            case "2":
                //QQ登录
                CheckLoginRequestBean qqBean = new CheckLoginRequestBean();
                qqBean.setPadUnique(HttpConfig.CUID);
                qqBean.setQqopenid(String.valueOf(openId));
                // The QQ route fills both qqopenid and opid with the same open id.
                qqBean.setOpid(String.valueOf(openId));
                qqBean.setThirdType(2);
                qqBean.setIsAuto("1");
                checkLogin(qqBean);
                break;
            // Any other stored value, such as "3", ends the attempt without a request.
            default:
                autoLoginError(9999, 1, "登录方式异常");
                break;
        }

    }

    /**
     * Wraps the two codes and the message into a LoginErrorBean for the callback, if one is still
     * set, then always calls reset(). Because the callback is then null, later calls in the same
     * attempt report nothing.
     */
    public static void autoLoginError(int errorCode, int errorCode1, String errorMsg) {
        if (mCallback != null) {
            LoginErrorBean loginErrorBean = new LoginErrorBean();
            loginErrorBean.setResultCode(errorCode);
            loginErrorBean.setErrorCode(errorCode1);
            loginErrorBean.setErrorMsg(errorMsg);

            mCallback.onError(loginErrorBean);

        }
        reset();
    }

    /**
     * Ends an attempt: it drops the activity and callback references and disposes every pending
     * request, but keeps the composite for the next attempt.
     */
    static void reset() {
        mActivity = null;
        mCallback = null;

        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }

    }

    /**
     * Sends the login check. On success it starts AuthorizationHelper with the returned LoginBean;
     * every failure handler clears the stored login data, sets login_type to "0" and reports with
     * result code 1002.
     */
    public static void checkLogin(CheckLoginRequestBean bean) {
        Disposable disposable = DataManager.instance().checkLogin(bean, false)
                .subscribeWith(new ServerResponseObserver<LoginBean>("checkLogin", LoginBean.class) {
                    @Override
                    public void onSuccess(LoginBean loginBean) {

                        // Exceptions thrown while reading the bean or starting authorization are
                        // caught below and reported as 1002 with the exception's message.
                        try {

                            // Captured here so that onAuthorized can save it under "userId" once
                            // authorization succeeds.
                            int userId = (int) loginBean.getUserId();
                            String refreshToken = loginBean.getRefreshToken();

                            Rlog.d("checkLogin", "userId: " + String.valueOf(userId));
                            Rlog.d("checkLogin", "mobilePhone: " + loginBean.getMobilePhone());

                            //登录成功，开始认证流程，获取 Access Token 和 认证用户信息
                            AuthorizationHelper.startAuthorization(loginBean, new AuthorizationHelper.AuthCallback() {
                                @Override
                                public void onAuthorized(AccessTokenBean tokenInfo, UserInfoBean userInfo) {

                                    // An exception while saving or inside onComplete is only
                                    // logged by the catch below: the callback gets no error, and
                                    // reset() does not run if the exception comes first.
                                    try {

                                        //保存登录状态
                                        SPUtils.put(SingletonHolder.APPLICATION, "Auto_login", true);
                                        SPUtils.put(SingletonHolder.APPLICATION, "userId", userId);
                                        SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
                                        SPUtils.put(SingletonHolder.APPLICATION, "username", mSavedUsername);
                                        SPUtils.put(SingletonHolder.APPLICATION, "password", mSavedPassword);

                                        // 保存用户信息
                                        SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION,
                                                "authUserInfo", userInfo);

                                        // 保存 Access token
                                        SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION,
                                                "accessTokenData", tokenInfo);

                                        //登录回调
                                        if (mCallback != null) {
                                            mCallback.onComplete();
                                        }
                                        // reset() follows onComplete, so mActivity and mCallback
                                        // are still set while the callback runs.
                                        reset();
                                    } catch (Exception e) {
                                        ConsoleLogger.printMessage(e.getMessage());
                                    }


                                }

                                @Override
                                public void onError(String errorMsg) {
                                    autoLoginError(1004, 1, "授权获取用户信息失败");
                                }
                            });

                        } catch (Exception e) {
                            //处于登录状态，但是无法完成自动登录
                            autoLoginError(1002, 1, e.getMessage());
                            ConsoleLogger.printMessage(e.getMessage());
                        }

                    }

                    @Override
                    public void onErrorCode(String msg) {
                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, msg);
                    }

                    @Override
                    public void onLoginUsernameError(String data) {
                        super.onLoginUsernameError(data);

                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onLoginOvertimeResetPassword(String data) {
                        super.onLoginOvertimeResetPassword(data);

                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onImageIdentError(String data) {
                        super.onImageIdentError(data);

                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onCaptchaRequired(String data) {
                        super.onCaptchaRequired(data);

                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, message);
                    }

                    @Override
                    public void onNewMachineLoginError(String data) {
                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onSmsVerifyCodeLoginError(String data) {
                        //处于登录状态，但是无法完成自动登录
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, data);
                    }

                    @Override
                    public void onParsed(Object data) {
                        super.onParsed(data);
                        DataManager.instance().spFetcher.logout();
                        SPUtils.put(mActivity, "login_type", "0");

                        autoLoginError(1002, 1, "");
                    }
                });

        addSubscribe(disposable);
    }

    /**
     * Creates the composite on first use; it is kept across attempts and emptied by reset().
     */
    public static void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

}

/*
 * Logs in with two server requests. loginWithAuthCode asks for an auth code and sign key for the
 * username, derives a signed password from them and passes it to checkLogin. On success,
 * checkLogin builds a SetPasswordAuthCallback from the host activity's fields and starts
 * authorization. Every failure path calls back into CheckLoginPresenter2, but only while the
 * presenter exists and its host is alive.
 */
package com.brivitor.sdk.user.biz.set_password.checklogin;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.user.activity.SetPasswordActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.biz.set_password.authorization.AuthorizationPresenter2;
import com.brivitor.sdk.user.biz.set_password.authorization.SetPasswordAuthCallback;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

public final class CheckLoginModel extends BaseActBizModel<CheckLoginPresenter2> {

    /**
     * First step. The password is never sent as typed; only its signed form goes to checkLogin.
     */
    public final void loginWithAuthCode(String username, String password) {
        ServerResponseObserver<AccessTokenBean> observer = new ServerResponseObserver<AccessTokenBean>("authCode",
                AccessTokenBean.class) {
            @Override
            public final void onParsed(Object bean) {
                // After the base handling runs, reaching onParsed ends the flow as a login error.
                super.onParsed(bean);
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    mPresenter.handleLoginError();
                }
            }
            @Override
            public final void onSuccess(AccessTokenBean bean) {
                // Example: with user id 42 and password "abc", the MD5 of "42##abc" has the sign
                // key appended, and that string is hashed again.
                String signKey = bean.getSignKey();
                // 签名密码: md5(md5(userId##password) + signKey)
                String signPwd = StringHelper.stringToMD5(StringHelper.stringToMD5((bean.getUserId() + "##" + password)) + signKey);
                CheckLoginRequestBean loginRequestBean = new CheckLoginRequestBean();
                loginRequestBean.setUserName(username);
                loginRequestBean.setSignPwd(signPwd);
                loginRequestBean.setAuthCode(bean.getAuthCode());
                // The auth code from the first response goes back with the signed password in the
                // second request.
                checkLogin(loginRequestBean);
            }

            @Override
            public final void onErrorCode(String msg) {
                // Error codes, maintenance messages and onParsed all end in handleLoginError.
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    mPresenter.handleLoginError();
                }
            }

            @Override
            public final void onMaintainMessage(String msg) {
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    mPresenter.handleLoginError();
                }
            }
        };

        // The returned instance is not used; the request goes through the static
        // AccountApi.authCode.
        DataManager.instance();
        addSubscribe(AccountApi
                .authCode(username, true)
                .subscribeWith(observer));
    }

    /**
     * Second step. Each error-style callback here ends in onErrorCode, and from there in
     * handleLoginFailure.
     */
    public final void checkLogin(CheckLoginRequestBean bean) {
        ServerResponseObserver<LoginBean> observer = new ServerResponseObserver<LoginBean>("checkLogin",
                LoginBean.class) {
            @Override
            public final void onParsed(Object bean) {
                // Unlike in loginWithAuthCode, super.onParsed is not called; the response is
                // treated as a failure with an empty message.
                onErrorCode("");
            }

            @Override
            public final void onSuccess(LoginBean bean) {
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    // The username and password to save come from the activity's mobile and
                    // newPassword fields, not from the request bean.
                    SetPasswordActivity hostActivity = (SetPasswordActivity) mPresenter.mHostActivity;
                    AuthorizationPresenter2 mAuthorizationPresenter = hostActivity.mAuthorizationPresenter;
                    String mobile = hostActivity.mobile;
                    String newPassword = hostActivity.newPassword;
                    AuthorizationHelper.AuthCallback authCallback = new SetPasswordAuthCallback(mAuthorizationPresenter, bean, mobile, newPassword);
                    // Control passes to SetPasswordAuthCallback, which finishes the screen whether
                    // authorization succeeds or fails.
                    AuthorizationHelper.startAuthorization(bean, authCallback);
                }
            }

            @Override
            public final void onErrorCode(String msg) {
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    mPresenter.handleLoginFailure();
                }
            }

            @Override
            public final void onMaintainMessage(String msg) {
                if (mPresenter != null && mPresenter.isHostSurvival()) {
                    mPresenter.handleLoginFailure();
                }
            }

            // Captcha, username, overtime, image, new-machine and SMS errors all go to
            // onErrorCode. Each shows the same generic failure toast and ignores msg.
            @Override
            public final void onCaptchaRequired(String msg) {
                onErrorCode(msg);
            }

            @Override
            public final void onLoginUsernameError(String msg) {
                onErrorCode(msg);
            }

            @Override
            public final void onLoginOvertimeResetPassword(String msg) {
                onErrorCode(msg);
            }

            @Override
            public final void onImageIdentError(String msg) {
                onErrorCode(msg);
            }

            @Override
            public final void onNewMachineLoginError(String msg) {
                onErrorCode(msg);
            }

            @Override
            public final void onSmsVerifyCodeLoginError(String msg) {
                onErrorCode(msg);
            }
        };

        addSubscribe(DataManager.instance()
                .checkLogin(bean, true)
                .subscribeWith(observer));
    }
}

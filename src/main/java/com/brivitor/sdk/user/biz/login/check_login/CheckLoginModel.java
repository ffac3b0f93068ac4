/*
 * Runs the two network calls of a password login and forwards each outcome to CheckLoginPresenter.
 * requestAuthCode fetches an AccessTokenBean for the username. The presenter turns that token into
 * a signed CheckLoginRequestBean and calls checkLogin, whose observer maps each server case to a
 * presenter method. Each subscription is handed to addSubscribe. Every callback first checks that
 * mPresenter is set and isHostSurvival() is true, so a reply arriving after the host is gone is
 * dropped.
 */
package com.brivitor.sdk.user.biz.login.check_login;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;

public final class CheckLoginModel extends BaseActBizModel<CheckLoginPresenter> {

    public void requestAuthCode(final String username, final String password, final String smsCode) {
        DataManager.instance();
        // Only the username goes to the auth-code endpoint; password and smsCode are held by the
        // closure and passed back in accessTokenSuccess, where they are combined with the returned
        // userId and signKey.
        addSubscribe(AccountApi.authCode(username, true).subscribeWith(new ServerResponseObserver("authCode", AccessTokenBean.class) {
            @Override
            public void onSuccess(Object result) {
                AccessTokenBean accessTokenBean = (AccessTokenBean) result;
                Rlog.d("okhttp", "authCodeSuccess  userId:" + accessTokenBean.getUserId());
                // Dropping the result when the presenter is null or its host is no longer alive
                // keeps the presenter from working on a finished activity; the same guard repeats
                // in every callback below.
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.accessTokenSuccess(username, password, accessTokenBean, smsCode);
                }
            }

            @Override
            public void onErrorCode(String errorMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.accessTokenFail(errorMessage);
                }
            }

            @Override
            public void onMaintainMessage(String maintainMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.accessTokenFail(maintainMessage);
                }
            }
        }));
    }

    public void checkLogin(CheckLoginRequestBean requestBean) {
        // requestBean is captured by the observer so the error callbacks can hand its signPwd, its
        // authCode or the whole bean back to the presenter.
        addSubscribe(DataManager.instance().checkLogin(requestBean, true).subscribeWith(new ServerResponseObserver("checkLogin", LoginBean.class) {
            @Override
            public void onSuccess(Object result) {
                LoginBean loginBean = (LoginBean) result;
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.checkLoginSuccess(loginBean, requestBean);
                }
            }

            @Override
            public void onLoginUsernameError(String errorMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.loginUserNameError();
                }
            }

            @Override
            public void onLoginOvertimeResetPassword(String maintainMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.loginOverTimeResetPassword();
                }
            }

            @Override
            public void onImageIdentError(String message) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    // The toast is shown only inside the guard, so nothing is displayed once the
                    // host is gone; the failed request's signPwd and authCode are passed on rather
                    // than recomputed.
                    mPresenter.userImageIdentError(requestBean.getSignPwd(), requestBean.getAuthCode());
                    ToastHelper.show(message);

                }
            }

            @Override
            public void onVerifyCodeIdentError(String message) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.verifyCodeIdentError(requestBean.getSignPwd(), requestBean.getAuthCode());
                    ToastHelper.show(message);
                }
            }

            @Override
            public void onErrorCode(String errorMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.onErrorCode(errorMessage);
                }
            }

            @Override
            public void onMaintainMessage(String maintainMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.onErrorCode(maintainMessage);
                }
            }

            @Override
            public void onParsed(Object result) {
                // super.onParsed runs first, then the presenter closes the loading state;
                // onCaptchaRequired below keeps the same order, while the other overrides replace
                // the base handling without calling super.
                super.onParsed(result);
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.checkLoginFunction();
                }
            }

            @Override
            public void onCaptchaRequired(String message) {
                super.onCaptchaRequired(message);
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.onImageCaptcha(requestBean);
                }
            }

            @Override
            public void onNewMachineLoginError(String newEquipMessage) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    // The whole request bean is forwarded, unlike the message-based errors, so the
                    // presenter can pass it with the stored credentials to openNewMachineVerify.
                    mPresenter.onNewMachineLoginError(requestBean);
                }
            }

            @Override
            public void onSmsVerifyCodeLoginError(String message) {
                if (null != mPresenter && mPresenter.isHostSurvival()) {
                    mPresenter.onSmsVerifyCodeLoginError(message);
                }
            }
        }));

    }
}

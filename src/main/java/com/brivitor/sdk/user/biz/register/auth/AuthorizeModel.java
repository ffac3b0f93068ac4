/*
 * Runs a two-request login. authorize asks AccountApi.authCode for a token bundle for the user
 * name, builds a signed password from the returned user id and sign key plus the caller's plain
 * password, then passes it with the auth code to checkLogin, which calls DataManager.checkLogin. A
 * successful check hands the LoginBean to the host RegisterActivity's startAuthorization, while
 * failure callbacks of either request end in one of the presenter's login-failure methods. Each
 * UI-touching callback first checks that the presenter exists and its host is still alive, since a
 * response can arrive after the screen is gone.
 */
package com.brivitor.sdk.user.biz.register.auth;

import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;

public final class AuthorizeModel extends BaseActBizModel<AuthorizePresenter> {

    /**
     * userName and password are captured by the observer, so the password is used only once the
     * auth-code response arrives; it is not passed to either request, only the derived signPwd is.
     */
    public final void authorize(final FragmentActivity fragmentActivity, final String userName, final String password) {
        ServerResponseObserver o = new ServerResponseObserver("authCode", AccessTokenBean.class) {

            @Override
            public final void onSuccess(Object response) {
                // The cast relies on the response having been parsed as the AccessTokenBean class
                // given to the observer constructor.
                AccessTokenBean data = (AccessTokenBean) response;
                String signKey = data.getSignKey();
                String origin;
                // With user id 42 and password "abc", origin is "42##abc"; the inner digest of
                // that string is joined with signKey before the outer digest is taken.
                origin = data.getUserId() + "##" + password;
                // signed password: MD5(MD5(userId##password) + signKey)
                String signPwd = StringHelper.stringToMD5(StringHelper.stringToMD5(origin) + signKey);

                final CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
                requestBean.setUserName(userName);
                requestBean.setSignPwd(signPwd);
                requestBean.setAuthCode(data.getAuthCode());
                // The activity rides along in the request bean handed to DataManager.checkLogin.
                requestBean.setFragmentActivity(fragmentActivity);
                checkLogin(requestBean);
            }

            @Override
            public final void onParsed(Object accessTokenBean) {
                // After the base handling, this callback treats the parse outcome as a failure:
                // showLoginFailure toasts and then finishes the activity.
                super.onParsed(accessTokenBean);
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    mPresenter.showLoginFailure();
                }
            }

            @Override
            public final void onErrorCode(String message) {
                // Server error codes and maintenance messages end the flow the same way as
                // onParsed above.
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    mPresenter.showLoginFailure();
                }
            }

            @Override
            public final void onMaintainMessage(String maintainMsg) {
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    mPresenter.showLoginFailure();
                }
            }
        };
        DataManager.instance();
        // The request starts when subscribeWith attaches the observer, and the returned observer
        // is handed to addSubscribe from the base model.
        addSubscribe(
                AccountApi.authCode(userName, true)
                        .subscribeWith(o));
    }

    /**
     * authorize reaches this only after the auth-code request succeeds, because the bean needs
     * that response's authCode and the signPwd derived from it.
     */
    public final void checkLogin(final CheckLoginRequestBean requestBean) {
        ServerResponseObserver o = new ServerResponseObserver("checkLogin", LoginBean.class) {

            @Override
            public final void onSuccess(Object response) {
                LoginBean data = (LoginBean) response;
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    AuthorizePresenter presenter = mPresenter;
                    requestBean.getThirdType();
                    // The host is cast to RegisterActivity; if the cast or startAuthorization
                    // throws, the message is only logged and no failure is shown to the user.
                    try {
                        ((RegisterActivity) presenter.mHostActivity).startAuthorization(data);
                    } catch (Exception e) {
                        ConsoleLogger.printMessage(e.getMessage());
                    }
                }
            }

            @Override
            public final void onParsed(final Object s) {
                // Unlike the auth-code observer, this one shows no failure on a parse outcome and
                // only runs the base handling.
                super.onParsed(s);
            }

            @Override
            public final void onErrorCode(String message) {
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    AuthorizePresenter presenter = mPresenter;
                    requestBean.getThirdType();
                    // A failed check uses showLoginFailureOnCheck, which like showLoginFailure
                    // toasts and then finishes the activity.
                    presenter.showLoginFailureOnCheck();
                }
            }

            @Override
            public final void onMaintainMessage(String maintainMsg) {
                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                    AuthorizePresenter presenter = mPresenter;
                    requestBean.getThirdType();
                    presenter.showLoginFailureOnCheck();
                }
            }

            @Override
            public final void onCaptchaRequired(String loginErrorMsg) {
                // The captcha, user-name, overtime-reset, image-identification, new-machine and
                // SMS-code callbacks all delegate to onErrorCode, so each ends in the same failure
                // toast and finish.
                onErrorCode(loginErrorMsg);
            }

            @Override
            public final void onLoginUsernameError(String userNameError) {
                onErrorCode(userNameError);
            }

            @Override
            public final void onLoginOvertimeResetPassword(String errorMessage) {
                onErrorCode(errorMessage);
            }

            @Override
            public final void onImageIdentError(String errorMessage) {
                onErrorCode(errorMessage);
            }

            @Override
            public final void onNewMachineLoginError(String message) {
                onErrorCode(message);
            }

            @Override
            public final void onSmsVerifyCodeLoginError(String message) {
                onErrorCode(message);
            }
        };

        addSubscribe(
                DataManager.instance().checkLogin(requestBean, true)
                        .subscribeWith(o));
    }
}

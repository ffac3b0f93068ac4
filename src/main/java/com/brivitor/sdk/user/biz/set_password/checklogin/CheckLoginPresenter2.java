/*
 * Presenter for the login that follows sign-up. It starts the two-request login on
 * CheckLoginModel. On failure it shows the generic login-failed toast, stops loading and closes
 * the screen as not logged in.
 */
package com.brivitor.sdk.user.biz.set_password.checklogin;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.SetPasswordActivity;

public final class CheckLoginPresenter2 extends BaseActBizPresenter {
    /**
     * The cast works because getBizModel supplies a CheckLoginModel.
     */
    public final void login(String mobile, String pwd) {
        ((CheckLoginModel) mModel).loginWithAuthCode(mobile, pwd);
    }

    public final void handleLoginFailure() {
        //登录失败
        ToastHelper.show(((SetPasswordActivity)mHostActivity).getResources().getString(R.string.user_login_fail));
        ((SetPasswordActivity)mHostActivity).successLoad();
        ((SetPasswordActivity)mHostActivity).finishLogin(false);
    }

    /**
     * Same effect as handleLoginFailure, but loading stops before the toast. The model uses this
     * one for errors in the auth-code step.
     */
    public final void handleLoginError() {
        ((SetPasswordActivity)mHostActivity).successLoad();
        ToastHelper.show(((SetPasswordActivity)mHostActivity).getResources().getString(R.string.user_login_fail));
        ((SetPasswordActivity)mHostActivity).finishLogin(false);
    }

    @Override
    public final BaseActBizModel getBizModel() {
        return new CheckLoginModel();
    }
}

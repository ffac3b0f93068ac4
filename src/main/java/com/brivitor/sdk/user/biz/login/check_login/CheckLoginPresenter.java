/*
 * Reads and validates credentials from the LoginActivity host, starts the auth-code request
 * through CheckLoginModel, and turns the returned token into a signed CheckLoginRequestBean for
 * the check-login call. Each server outcome the model forwards becomes a series of activity calls,
 * usually closing the code dialog, ending the load and reporting a result code. Shared state ties
 * the steps together: canLogin gates submits, username and password captured in login() are reused
 * by later callbacks, and loginUserNameRequestBean is a one-shot template consumed by
 * accessTokenSuccess. Every cast assumes mHostActivity is a LoginActivity.
 */
package com.brivitor.sdk.user.biz.login.check_login;

import android.text.TextUtils;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.utils.dialog.DialogHelper;
import com.brivitor.sdk.basic.dialog.NewCommonDialog;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;

public final class CheckLoginPresenter extends BaseActBizPresenter {
    private final String TAG = "Login_CheckLogin";
    private NewCommonDialog passwordErrorDialog;
    private NewCommonDialog userNameErrorDialog;
    /**
     * Gate against repeated submits: login() sets it false before any request and sets it back
     * only on a validation failure or a missing model, so after the auth-code request is sent it
     * stays false until setCanLogin or a direct assignment reopens it.
     */
    public boolean canLogin = true;
    /**
     * username and password are captured in login() and reused later by authCode,
     * checkLoginSuccess and onNewMachineLoginError; registerByUsername and resetPasswordByUsername
     * overwrite username from the text field.
     */
    public String username;
    private String password;
    /**
     * One-shot template for the next check-login request: when set, accessTokenSuccess fills it
     * instead of a new bean and then clears it; login() and onDestroy also clear it.
     */
    public CheckLoginRequestBean loginUserNameRequestBean;

    @Override
    public BaseActBizModel getBizModel() {
        return new CheckLoginModel();
    }

    /**
     * Auth-code failure path: stops the progress indicator, reports result code 1003 with the
     * message and toasts it; canLogin is left unchanged here.
     */
    public void accessTokenFail(String msg) {
        ((LoginActivity) mHostActivity).stopProgress();
        ((LoginActivity) mHostActivity).setResultCode(1003, 1, msg);
        ToastHelper.show(msg);
    }

    public void checkLogin(CheckLoginRequestBean requestBean) {
        ((CheckLoginModel) mModel).checkLogin(requestBean);
    }

    public void accessTokenSuccess(String userName, String pwd, AccessTokenBean tokenBean, String smsCode) {
        // signPwd = md5(md5(userId + "##" + password) + signKey)
        String encodePwd = StringHelper.stringToMD5(tokenBean.getUserId() + "##" + pwd);
        String signPwd = StringHelper.stringToMD5(encodePwd + tokenBean.getSignKey());
        // Example: after setLoginUserNameRequestBean(b) and then authCode("1234"), b gets the pad
        // id, username, authCode, signPwd and smsCode "1234" and is sent; a plain login() has
        // already nulled the field, so a new bean is used.
        CheckLoginRequestBean requestBean = loginUserNameRequestBean == null ? new CheckLoginRequestBean() : loginUserNameRequestBean;
        requestBean.setPadUnique(HttpConfig.CUID);
        requestBean.setUserName(userName);
        requestBean.setAuthCode(tokenBean.getAuthCode());
        requestBean.setSignPwd(signPwd);
        // An empty smsCode, as login() sends, leaves whatever smsCode a reused bean already
        // carries.
        if (!TextUtils.isEmpty(smsCode)) {
            requestBean.setSmsCode(smsCode);
        }
        requestBean.setFragmentActivity(mHostActivity);
        if (null != mModel) ((CheckLoginModel) mModel).checkLogin(requestBean);
        // Cleared after dispatch so the template is used at most once, even when mModel was null
        // and nothing was sent.
        loginUserNameRequestBean = null;
    }

    public void loginUserNameError() {
        // Each call builds a new dialog whose OK button starts registration from the current
        // username field; the valid-code dialog is then closed, loading ends and result code 1002
        // is reported.
        userNameErrorDialog = new NewCommonDialog();
        userNameErrorDialog.isNeedTitle(false);
        userNameErrorDialog.isContentCenter(true);
        userNameErrorDialog.setOkClickeListener(this::registerByUsername);
        if (!userNameErrorDialog.isVisible()) {
            DialogHelper.showDialog(mHostActivity, userNameErrorDialog,
                    userNameErrorDialog.getArgumentsBundle(
                            mHostActivity.getResources().getString(R.string.user_prompt_title),
                            mHostActivity.getResources().getString(R.string.user_prompt_name_error),
                            "立即注册", "取消"));
        }
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "loginUserNameError");
    }

    private void registerByUsername() {
        // Re-reads the username field, overwriting the stored username, and falls back to an empty
        // name when the view is absent.
        if (null != ((LoginActivity) mHostActivity).mUsernameText) {
            username = ((LoginActivity) mHostActivity).mUsernameText.getText().toString();
            ((LoginActivity) mHostActivity).register(username);
        } else {
            ((LoginActivity) mHostActivity).register("");
        }
    }

    public void login() {
        // Checks run in order: host alive, gate open and both text views present, then empty
        // username, empty password, unchecked agreement box (only when the box exists) and
        // network; each failing check after the gate stops progress, reopens canLogin and shows a
        // toast.
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (!canLogin || null == ((LoginActivity) mHostActivity).mUsernameText || null == ((LoginActivity) mHostActivity).mPasswordText) {
            Rlog.d(TAG, "u r not able to mLogin!");
            return;
        }
        Rlog.d(TAG, "perform mLogin...");
        // Closed before the fields are read so a second call during validation or the request
        // returns at the gate check.
        canLogin = false;

        username = ((LoginActivity) mHostActivity).mUsernameText.getText().toString();
        password = ((LoginActivity) mHostActivity).mPasswordText.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ((LoginActivity) mHostActivity).stopProgress();
            canLogin = true;
            ToastHelper.show(((LoginActivity) mHostActivity).getResources().getString(R.string.user_must_fill_in_username));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ((LoginActivity) mHostActivity).stopProgress();
            ToastHelper.show(((LoginActivity) mHostActivity).getResources().getString(R.string.user_must_fill_in_password));
            canLogin = true;
            return;
        }

        if (null != ((LoginActivity) mHostActivity).mCbAgreement && !((LoginActivity) mHostActivity).mCbAgreement.isChecked()) {
            ((LoginActivity) mHostActivity).stopProgress();
            ToastHelper.show(((LoginActivity) mHostActivity).getResources().getString(R.string.user_must_fill_in_agreement));
            canLogin = true;
            return;
        }

        if (!AbstractNetworkHelper.isConnected(mHostActivity)) {
            ((LoginActivity) mHostActivity).stopProgress();
            canLogin = true;
            ToastHelper.show(((LoginActivity) mHostActivity).getResources().getString(R.string.user_no_available_network));
            return;
        }
        ((LoginActivity) mHostActivity).startProgress();
        // Cleared so a normal login never reuses a template bean left from an earlier flow;
        // login() always starts without an SMS code.
        loginUserNameRequestBean = null;
        if (null != mModel) {
            ((CheckLoginModel) mModel).requestAuthCode(username, password, "");
            return;
        }
        // Reached only when no model exists; reopening the gate lets a later login() call proceed.
        canLogin = true;
    }

    public String getUsername() {
        return username;
    }

    public void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }

    public void setLoginUserNameRequestBean(CheckLoginRequestBean loginUserNameRequestBean) {
        this.loginUserNameRequestBean = loginUserNameRequestBean;
    }

    /**
     * Precondition: login() must have run first, since username and password are only captured
     * there; the SMS code is carried through to accessTokenSuccess.
     */
    public void authCode(String smsCode) {
        ((CheckLoginModel) mModel).requestAuthCode(username, password, smsCode);
    }

    public void loginOverTimeResetPassword() {
        passwordErrorDialog = new NewCommonDialog();
        passwordErrorDialog.isContentCenter(true);
        passwordErrorDialog.isNeedTitle(false);
        passwordErrorDialog.setOkClickeListener(this::resetPasswordByUsername);
        if (!passwordErrorDialog.isVisible()) {
            DialogHelper.showDialog(mHostActivity, passwordErrorDialog,
                    passwordErrorDialog.getArgumentsBundle(
                            mHostActivity.getResources().getString(R.string.user_prompt_title),
                            mHostActivity.getResources().getString(R.string.user_prompt_password_error),
                            "找回密码", "取消"));
        }
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "loginOverTimeResetPassword");
    }

    private void resetPasswordByUsername() {
        if (null != ((LoginActivity) mHostActivity).mUsernameText) {
            username = ((LoginActivity) mHostActivity).mUsernameText.getText().toString();
            ((LoginActivity) mHostActivity).resetPassword(username);
        } else {
            ((LoginActivity) mHostActivity).resetPassword("");
        }
    }

    /**
     * Hands the activity the signed password and auth code of the rejected request together with
     * the stored username, so the code dialog works from the same credentials.
     */
    public void userImageIdentError(String signPwd, String authCode) {
        ((LoginActivity) mHostActivity).showValidCodeDialog(username, signPwd, authCode);
        ((LoginActivity) mHostActivity).stopProgress();
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "userImageIdentError");
    }

    public void verifyCodeIdentError(String signPwd, String authCode) {
        ((LoginActivity) mHostActivity).stopProgress();
        ((LoginActivity) mHostActivity).dismissGeetestDialog();
        ((LoginActivity) mHostActivity).verifyCodeStyle(signPwd, authCode);
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "verifyCodeIdentError");
    }

    public void onErrorCode(String maintainMessage) {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ToastHelper.show(maintainMessage);
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, maintainMessage);
    }

    public void checkLoginSuccess(LoginBean loginBean, CheckLoginRequestBean requestBean) {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).checkGT3GeeTestAndShowSuccessDialog();
        try {
            // Any exception from getThirdType or startAuthorization is caught and only its message
            // is logged, so a failure here reports no result code.
            int type = requestBean.getThirdType();
            ((LoginActivity) mHostActivity).startAuthorization(loginBean, type, username, password);
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    public void checkLoginFunction() {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "checkLoginFunction");
    }

    /**
     * A required captcha reuses verifyCodeStyle with the bean's signPwd and authCode, the same
     * call verifyCodeIdentError makes.
     */
    public void onImageCaptcha(CheckLoginRequestBean requestBean) {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).verifyCodeStyle(requestBean.getSignPwd(), requestBean.getAuthCode());
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "onImageCaptcha");
    }

    /**
     * Passes the request bean along with the plain username and password captured in login().
     */
    public void onNewMachineLoginError(CheckLoginRequestBean requestBean) {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).openNewMachineVerify(requestBean, username, password);
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "onNewMachineLoginError");
    }

    public void onSmsVerifyCodeLoginError(String message) {
        ((LoginActivity) mHostActivity).dismissValidCodeDialog();
        ((LoginActivity) mHostActivity).endLoad();
        ((LoginActivity) mHostActivity).smsVerifyCodeLoginError(message);
        ((LoginActivity) mHostActivity).setResultCode(1002, 1, "onSmsVerifyCodeLoginError");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the template bean so it is not reused once the presenter is destroyed.
        loginUserNameRequestBean = null;
    }
}

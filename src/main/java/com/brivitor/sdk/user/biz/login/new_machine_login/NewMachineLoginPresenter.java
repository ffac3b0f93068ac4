/*
 * Links the login activity, the new-device verification page and the SMS model. In onCreate it
 * builds the page with a callback. That callback shows the image-captcha dialog, asks the model to
 * send the SMS, passes a typed code to the activity and hides the keyboard on close. The other
 * public methods, called by the activity or by the model's SMS results, forward to the page. Each
 * one checks the page for null first, so calls made before onCreate do nothing to the page. The
 * three SMS result handlers also call endLoad on the host.
 */
package com.brivitor.sdk.user.biz.login.new_machine_login;

import android.os.Bundle;
import android.view.ViewGroup;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.dialog.DialogHelper;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.helper.NewMachineLoginVerifyPage;

public final class NewMachineLoginPresenter extends BaseActBizPresenter<LoginActivity, NewMachineLoginBizModel> {
    public NewMachineLoginVerifyPage loginVerifyPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is created here, so every forwarding method below depends on onCreate having
        // run.
        loginVerifyPage = new NewMachineLoginVerifyPage(mHostActivity, new NewMachineLoginVerifyPage.VerifyCallback() {
            @Override
            public void showImageCaptcha(CommValidCodeDialog dialog, Bundle bundle) {
                DialogHelper.showDialog(mHostActivity, dialog, bundle);
            }

            @Override
            public void requestSms(String userName, String imageCaptcha) {
                // The model can be null, and then the SMS request is silently skipped.
                if (null != mModel) {
                    mModel.sendRiskLoginSms(userName, imageCaptcha);
                }
            }

            @Override
            public void submitSmsCode(String authCode) {
                if (LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                    // The stored username request bean is cleared before authCode is called with
                    // the submitted code.
                    mHostActivity.setLoginUserNameRequestBean(null);
                    mHostActivity.authCode(authCode);
                }
            }

            @Override
            public void onPageClosed() {
                InputMethodUtil.hideActivitySoftInput(mHostActivity);
            }
        });
    }

    /**
     * On destroy the page is closed directly, while closeLoginVerifyPage closes it with an
     * animation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loginVerifyPage) {
            loginVerifyPage.closeLoginVerifyPage();
        }
    }

    @Override
    public NewMachineLoginBizModel getBizModel() {
        return new NewMachineLoginBizModel();
    }

    public boolean isLoginVerifyPageShow() {
        // Reports false when the page was never built, as well as when it is not currently shown.
        return null != loginVerifyPage && loginVerifyPage.shown;
    }

    public void closeLoginVerifyPage() {
        if (null != loginVerifyPage) {
            loginVerifyPage.closeLoginVerifyPageWithAnim();
        }
    }

    public void stopSubmitProgress() {
        if (null != loginVerifyPage) {
            loginVerifyPage.stopSubmitProgress();
        }
    }

    public void openNewMachineVerify(String userName, String password) {
        if (null != loginVerifyPage) {
            // The page is attached to the parent of the activity's mLayoutAll, so it sits beside
            // the main layout instead of inside it.
            ViewGroup parent = (ViewGroup) mHostActivity.mLayoutAll.getParent();
            loginVerifyPage.openLoginVerifyPage(parent, userName, password);
        }
    }

    public void smsVerifyCodeLoginError(String message) {
        if (null != loginVerifyPage) {
            loginVerifyPage.loginSMSError(message);
        }
    }

    public void smsSendSuccess() {
        if (null != loginVerifyPage) {
            loginVerifyPage.sendLoginSMSSuccess();
        }
        // endLoad runs even when the page is null, so the host's loading state always ends.
        mHostActivity.endLoad();
    }

    /**
     * Stops the SMS progress and cancels and resets the countdown, so the user can ask again. The
     * error toast appears only while the page is shown.
     */
    public void smsSendFault(String message) {
        if (null != loginVerifyPage) {
            loginVerifyPage.stopSMSProgress();
            loginVerifyPage.cancelTimer();
            loginVerifyPage.resetTimeDown();
            if (loginVerifyPage.shown) {
                ToastHelper.show(message);
            }
        }
        mHostActivity.endLoad();
    }

    public void smsGetImageCaptcha() {
        if (null != loginVerifyPage) {
            loginVerifyPage.getImageCaptcha();
        }
        // Ends the host's loading state while the page fetches an image captcha.
        mHostActivity.endLoad();
    }
}

package com.brivitor.sdk.user.biz.login.new_machine_login;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.dialog.DialogHelper;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.uiutil.BaseTimeCountUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.helper.NewMachineLoginVerifyPage;
import com.brivitor.sdk.user.helper.NewMachineLoginVerifyPage$1;
import com.brivitor.sdk.user.helper.NewMachineLoginVerifyPage$3;

/**
 * Presenter for the new-machine login check. It owns the verify page laid over LoginActivity and
 * feeds SMS send results from the model into it. Every page call checks for null because
 * loginVerifyPage is only set in onCreate.
 */
public final class NewMachineLoginPresenter extends BaseActBizPresenter<LoginActivity, NewMachineLoginBizModel> {
    public NewMachineLoginVerifyPage loginVerifyPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginVerifyPage = new NewMachineLoginVerifyPage(mHostActivity, new NewMachineLoginVerifyPage.VerifyCallback() {
            @Override
            public void showImageCaptcha(CommValidCodeDialog dialog, Bundle bundle) {
                DialogHelper.showDialog(mHostActivity, dialog, bundle);
            }

            @Override
            public void requestSms(String userName, String imageCaptcha) {
                if (null != mModel) {
                    mModel.sendRiskLoginSms(userName, imageCaptcha);
                }
            }

            @Override
            public void submitSmsCode(String authCode) {
                if (LifeCycleChecker.isActivitySurvival(mHostActivity)) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loginVerifyPage) {
            loginVerifyPage.closeLoginVerifyPage();
        }
    }

    @Override
    public BaseActBizModel getBizModel() {
        return new NewMachineLoginBizModel();
    }

    public boolean isLoginVerifyPageShow() {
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
            // The page goes into the parent of the activity's root layout, so it covers the whole
            // login form instead of sitting inside it.
            ViewGroup parent = (ViewGroup) mHostActivity.mLayoutAll.getParent();
            // Runs before addView so a page still open from an earlier call is closed before its
            // content view is added again.
            loginVerifyPage.closeLoginVerifyPage();
            loginVerifyPage.userName = userName;
            loginVerifyPage.password = password;
            loginVerifyPage.parent = parent;
            loginVerifyPage.parent.addView(loginVerifyPage.contentView);
            // slide the verify page in from the right edge of the screen
            ObjectAnimator animator = ObjectAnimator.ofFloat(loginVerifyPage.contentView, "TranslationX",
                    new float[]{DisplayUtil.getScreenWidth(SingletonHolder.APPLICATION), 0.0F});
            animator.addListener(new NewMachineLoginVerifyPage$1(loginVerifyPage, userName));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.setDuration(300L);
            animator.start();
            // Set right after start, not when the slide ends, so isLoginVerifyPageShow is already
            // true while the page slides in.
            loginVerifyPage.shown = true;
        }
    }

    public void smsVerifyCodeLoginError(String message) {
        if (null != loginVerifyPage) {
            loginVerifyPage.loginSMSError(message);
        }
    }

    public void smsSendSuccess() {
        if (null != loginVerifyPage) {
            loginVerifyPage.smsError = 0;
            loginVerifyPage.stopSMSProgress();
            loginVerifyPage.closeValidCodeDialog();
            // The old countdown is cancelled before a new one is made below, so two timers never
            // drive tvCountDown at once.
            loginVerifyPage.cancelTimer();
            // If the page was closed before the reply came, no prompt is shown and no countdown
            // starts.
            if (loginVerifyPage.shown) {
                if (loginVerifyPage.tvSmsPrompt != null) {
                    loginVerifyPage.tvSmsPrompt.setVisibility(View.VISIBLE);
                    String userName = loginVerifyPage.userName;
                    // mask the middle digits of an 11-digit phone number
                    String maskedUserName = userName != null && userName.length() == 11
                            ? String.format("%s****%s", userName.substring(0, 3), userName.substring(7)) : userName;
                    // For example, "13812345678" is shown as "138****5678". Any other length or
                    // null is passed through unchanged.
                    loginVerifyPage.tvSmsPrompt.setText(String.format("\u5df2\u53d1\u9001\u9a8c\u8bc1\u7801\u81f3%s", maskedUserName));
                    loginVerifyPage.tvCountDown.setTextColor(-4144960);
                    // Resend stays disabled while the countdown started below runs.
                    loginVerifyPage.tvCountDown.setEnabled(false);
                }
                loginVerifyPage.time = new NewMachineLoginVerifyPage$3(loginVerifyPage, BaseTimeCountUtil.SECOND,
                        "\u79d2\u540e\u53ef\u91cd\u65b0\u83b7\u53d6", loginVerifyPage.tvCountDown,
                        loginVerifyPage.tvCountDown);
                loginVerifyPage.time.start();
            }
        }
        // Runs even when loginVerifyPage is null, so the host's loading state always ends.
        mHostActivity.endLoad();
    }

    public void smsSendFault(String message) {
        if (null != loginVerifyPage) {
            loginVerifyPage.stopSMSProgress();
            loginVerifyPage.cancelTimer();
            // The countdown is reset on every failure. The toast only appears while the page is
            // shown.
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
        // The host's loading state ends here too, while the page asks for an image captcha.
        mHostActivity.endLoad();
    }
}

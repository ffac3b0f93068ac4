/*
 * Controls the phone-registration screen of RegisterActivity by reading and writing its public
 * views directly. onCreate pre-fills and watches the user-name and password fields, and charm
 * validates the input and starts an SMS request through RegisterSmsModel, whose replies come back
 * into the getSMS and captcha handlers. Those handlers end the loading indicator on a first
 * attempt, where verifyCode is empty, or re-arm sending and reopen image verification on a retry.
 * A successful send switches to the verification layout and starts a countdown that is cancelled
 * when going back to the form or on destroy.
 */
package com.brivitor.sdk.user.biz.register.register_sms;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.uiutil.BaseTimeCountUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.util.DigitsChecker;

public final class RegisterSmsPresenter extends BaseActBizPresenter {

    /**
     * Held so registerPage(false) and onDestroy can cancel a countdown started by getSMSSuccess;
     * it stays null until the first successful send.
     */
    private BaseTimeCountUtil countDownTimer;

    /**
     * Set back to true by the success handler and by the retry branches of the failure handlers;
     * setCanSendSms lets the host change it.
     */
    public boolean mCanSendSms = true;
    /**
     * Stays empty unless the launching intent supplies an all-digit userName extra.
     */
    private String savedUserName = "";

    @Override
    public final BaseActBizModel getBizModel() {
        return new RegisterSmsModel();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((((RegisterActivity) mHostActivity).getIntent() != null)
                && (((RegisterActivity) mHostActivity).getIntent()
                .getExtras() != null)) {
            String userName = ((RegisterActivity) mHostActivity).getIntent().getExtras().getString("userName", "");
            // Only an all-digit extra is kept, so a value such as "abc" leaves the field blank.
            if (DigitsChecker.isDigits(userName)) {
                savedUserName = userName;
            }
        }
        if (!TextUtils.isEmpty(savedUserName)) {
            ((RegisterActivity) mHostActivity).mAtUserName.setText(savedUserName);
            // The watcher is attached only further down, so setting the text here does not reach
            // it and the button state must be refreshed by hand for the pre-filled number.
            updateNextButtonState();
            ((RegisterActivity) mHostActivity).mDeleteName.setVisibility(View.VISIBLE);
        }
        ((RegisterActivity) mHostActivity).mAtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
                // Emptying the user name also clears the password and hides both delete icons, so
                // the two fields reset together.
                if (((RegisterActivity) mHostActivity).mAtUserName.getText().toString().length() > 0) {
                    ((RegisterActivity) mHostActivity).mDeleteName.setVisibility(View.VISIBLE);
                } else {
                    ((RegisterActivity) mHostActivity).mDeleteName.setVisibility(View.INVISIBLE);
                    ((RegisterActivity) mHostActivity).mDeletePsd.setVisibility(View.INVISIBLE);
                    ((RegisterActivity) mHostActivity).mPassword.setText("");
                }
            }
        });

        ((RegisterActivity) mHostActivity).mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (((RegisterActivity) mHostActivity).mPassword.getText().toString()
                        .length() > 0) {
                    ((RegisterActivity) mHostActivity).mDeletePsd.setVisibility(View.VISIBLE);
                } else {
                    ((RegisterActivity) mHostActivity).mDeletePsd.setVisibility(View.INVISIBLE);
                }
            }
        });
        ((RegisterActivity) mHostActivity).mPassword.setOnFocusChangeListener(this::onPasswordFocusChanged);
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        // Bails out when either view is missing. The visibility toggle shows while the field has
        // focus or still holds text, and hides only when it loses focus while empty.
        if (((RegisterActivity) mHostActivity).mPassword == null
                || ((RegisterActivity) mHostActivity).mPasswordIsVisible == null) {
            return;
        }
        if (hasFocus
                || !TextUtils.isEmpty(((RegisterActivity) mHostActivity).mPassword.getText()
                .toString())) {
            ((RegisterActivity) mHostActivity).mPasswordIsVisible.setVisibility(View.VISIBLE);
        } else {
            ((RegisterActivity) mHostActivity).mPasswordIsVisible.setVisibility(View.INVISIBLE);
        }
    }

    final void updateNextButtonState() {
        // Next is enabled only at exactly 11 characters; 10 or 12 characters leave it disabled
        // with the brown background.
        if (((RegisterActivity) mHostActivity).mAtUserName.getText().toString().length() == 11) {
            ((RegisterActivity) mHostActivity).mNext.setEnabled(true);
            ((RegisterActivity) mHostActivity).mNext.setBackgroundResource(R.drawable.basic_common_red_button_bg);
        } else {
            ((RegisterActivity) mHostActivity).mNext.setEnabled(false);
            ((RegisterActivity) mHostActivity).mNext.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the countdown from updating the views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public final boolean isCanSendSms() {
        return mCanSendSms;
    }

    public final void setCanSendSms(boolean bool) {
        mCanSendSms = bool;
    }

    public final void registerPage(boolean isToRegister) {
        // true hides the form, shows the verification layout and reports click_register_next;
        // false returns to the form, clears the entered code and cancels any running countdown so
        // it stops driving the hidden countdown view.
        if (isToRegister) {
            ((RegisterActivity) mHostActivity).mRegisterLayout.setVisibility(View.GONE);
            ((RegisterActivity) mHostActivity).mLayoutVerfication.setVisibility(View.VISIBLE);
            StatReporter.reportStat("click_register_next", null);
        } else {
            ((RegisterActivity) mHostActivity).mRegisterLayout.setVisibility(View.VISIBLE);
            ((RegisterActivity) mHostActivity).mLayoutVerfication.setVisibility(View.GONE);
            ((RegisterActivity) mHostActivity).mVcivCode.clear();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Snapshots of the two fields taken by charm; both stay null until charm runs.
     */
    public String mUserNameTxt;
    public String mPasswordTxt;

    public final String getUserName() {
        return mUserNameTxt;
    }

    public final String getPassword() {
        return mPasswordTxt;
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: network,
     * phone format, empty name, empty password, password format, then the agreement checkbox,
     * which is skipped when the host has none.
     */
    public final void charm() {
        mUserNameTxt = ((RegisterActivity) mHostActivity).mAtUserName.getText().toString();
        mPasswordTxt = ((RegisterActivity) mHostActivity).mPassword.getText().toString();
        if (!AbstractNetworkHelper.isConnected(mHostActivity)) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_no_available_network));
        } else if (!StringHelper.isMobileNO(((RegisterActivity) mHostActivity).getUserName())) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_check_phone_number));
        } else if (TextUtils.isEmpty(((RegisterActivity) mHostActivity).getUserName())) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_must_fill_in_phone_number));
        } else if (TextUtils.isEmpty(((RegisterActivity) mHostActivity).getPassWord())) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_must_fill_in_password));
        } else if (!StringHelper.checkPassWordNO(((RegisterActivity) mHostActivity).getPassWord())) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_check_password_number));
        } else if ((((RegisterActivity) mHostActivity).mCbAgreement != null)
                && (!((RegisterActivity) mHostActivity).mCbAgreement.isChecked())) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getResources()
                    .getString(R.string.user_must_fill_in_agreement));
        } else {
            ((RegisterActivity) mHostActivity).starLoad("获取验证码中");
            // Only after every check passes is loading shown and the first SMS request sent with
            // empty captcha values and style 0.
            getSMSWhileRegister(((RegisterActivity) mHostActivity).getUserName(),
                    "", "", "", "", 0);
        }
    }

    /**
     * The cast relies on mModel being the RegisterSmsModel that getBizModel supplies.
     */
    public final void getSMSWhileRegister(String mobilePhone, String verifyCode, String challenge, String secCode, String validate, int verifyCodeStyle) {
        ((RegisterSmsModel) mModel).getSMSWhileRegister(mobilePhone, verifyCode, challenge, secCode, validate, verifyCodeStyle);
    }


    public final void getSMSSuccess(String verifyCode) {
        InputMethodUtil.hideActivitySoftInput(mHostActivity);
        ((RegisterActivity) mHostActivity).verifyLeftComplete();
        // The toast appears only outside GT3 mode when a verify code was used; every other case
        // ends the loading indicator instead.
        if ((!((RegisterActivity) mHostActivity).isGT3GeeTest())
                && (!TextUtils.isEmpty(verifyCode))) {
            ToastHelper.show("短信发送成功");
        } else {
            ((RegisterActivity) mHostActivity).endLoad();
        }
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.VISIBLE);
        ((RegisterActivity) mHostActivity).mSmsPrompt
                .setText(String
                        .format("验证码已经发送至%s",
                                ((RegisterActivity) mHostActivity).getUserName()));
        ((RegisterActivity) mHostActivity).mTvCountDown
                .setTextColor(((RegisterActivity) mHostActivity).getResources()
                        .getColor(R.color.basic_brivitor_text_copy));
        ((RegisterActivity) mHostActivity).mTvCountDown.setEnabled(false);
        // afFinish runs when the countdown ends rather than now, which is why it checks
        // mTvCountDown for null before re-enabling it with the highlight color and resend text.
        countDownTimer = new BaseTimeCountUtil(BaseTimeCountUtil.SECOND, "秒后可重新获取", ((RegisterActivity) mHostActivity).mTvCountDown, ((RegisterActivity) mHostActivity).mTvCountDown, 1000 * 60, 1000L) {

            @Override
            public final void afFinish() {
                if (((RegisterActivity) mHostActivity).mTvCountDown != null) {
                    ((RegisterActivity) mHostActivity).mTvCountDown
                            .setTextColor(((RegisterActivity) mHostActivity).getResources()
                                    .getColor(R.color.basic_color_f96d6f));
                    ((RegisterActivity) mHostActivity).mTvCountDown.setVisibility(View.VISIBLE);
                    ((RegisterActivity) mHostActivity).mTvCountDown.setEnabled(true);
                    ((RegisterActivity) mHostActivity).mTvCountDown
                            .setText("重新发送");
                }
            }
        };

        ((RegisterActivity) mHostActivity).registerPage(true);
        // The countdown starts only after registerPage(true) has shown the verification layout,
        // and sending is re-armed right after.
        countDownTimer.start();
        mCanSendSms = true;
    }

    public final void getSMSFail(String message, String verifyCode) {
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        // An empty verifyCode marks the first request from charm, whose loading indicator is ended
        // here; a retry with a code re-arms sending instead.
        if (TextUtils.isEmpty(verifyCode)) {
            ((RegisterActivity) mHostActivity).endLoad();
        } else {
            mCanSendSms = true;
        }
        ToastHelper.show(message);
    }

    /**
     * Closes the Geetest dialog and loading, then asks the host for a verify-code style, the same
     * step getVerifyCodeStyle takes on a first attempt.
     */
    public final void getSMSVerifyCodeIdentError() {
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        ((RegisterActivity) mHostActivity).endLoad();
        ((RegisterActivity) mHostActivity).verifyCodeStyle();
    }

    public final void getSMSRegisterPhoneUsed(String message, String verifyCode) {
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        // On a first attempt the fixed user-exists string is shown; on a retry the server message
        // is shown and image verification is requested again.
        if (TextUtils.isEmpty(verifyCode)) {
            ((RegisterActivity) mHostActivity).endLoad();
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_register_user_exist));
        } else {
            mCanSendSms = true;
            ((RegisterActivity) mHostActivity).imageVerifyAgain();
            ToastHelper.show(message);
        }
    }

    public final void smsGetImageCaptcha(String message) {
        // Unlike the other handlers this one ignores verifyCode: it always ends loading, re-arms
        // sending and reopens image verification.
        ToastHelper.show(message);
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        mCanSendSms = true;
        ((RegisterActivity) mHostActivity).endLoad();
        ((RegisterActivity) mHostActivity).imageVerifyAgain();
    }

    public final void getSMSErrorCode(String message, String verifyCode) {
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        // Same split as getSMSFail, except that a retry also reopens image verification.
        if (TextUtils.isEmpty(verifyCode)) {
            ((RegisterActivity) mHostActivity).endLoad();
        } else {
            mCanSendSms = true;
            ((RegisterActivity) mHostActivity).imageVerifyAgain();
        }
        ToastHelper.show(message);
    }


    public final void getVerifyCodeStyle(String verifyCode) {
        ((RegisterActivity) mHostActivity).mSmsPrompt.setVisibility(View.INVISIBLE);
        ((RegisterActivity) mHostActivity).dismissGeetestDialog();
        // First attempt: end loading and let the host choose a verify-code style; retry: re-arm
        // sending and call imageVerifyLost instead.
        if (TextUtils.isEmpty(verifyCode)) {
            ((RegisterActivity) mHostActivity).endLoad();
            ((RegisterActivity) mHostActivity).verifyCodeStyle();
        } else {
            mCanSendSms = true;
            ((RegisterActivity) mHostActivity).imageVerifyLost();
        }
    }
}

/*
 * Drives a two-step phone-based password reset screen. The first step collects a phone number in
 * mUsernameText. Pressing next asks the presenter for a captcha style, and verifyCodeStyleSuccess
 * or verifyCodeStyleError then opens either a Geetest flow (style 3) or an image-captcha dialog.
 * Either captcha path calls the presenter's sendSms, whose callbacks (sendSMSSuccess and the error
 * variants) start a 60-second resend countdown and switch to the verification step. There, a
 * complete SMS code enables confirm, which validates the inputs and calls resetPassword.
 * resetPwdSuccess returns the user id and password to the caller and finishes. isGT3GeeTest
 * records which captcha UI the SMS callbacks must update.
 */
package com.brivitor.sdk.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.activity.BaseMvpActivity;
import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.widget.KeyboardHelper;
import com.brivitor.sdk.base.widget.VerificationCodeInputView;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.sys.KeyBoardHelper;
import com.brivitor.sdk.libcommon.uiutil.BaseTimeCountUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;
import com.brivitor.sdk.user.biz.a.a.RestorePasswordPresenter;
import com.brivitor.sdk.user.biz.a.a.RestorePasswordPresenterImpl;
import com.brivitor.sdk.user.biz.a.b.RestorePasswordView;
import com.brivitor.sdk.user.util.DigitsChecker;
import com.brivitor.sdk.user.util.GeetestConfigHelper;

import org.json.JSONException;

public class RestorePasswordActivity extends BaseMvpActivity implements View.OnClickListener, RestorePasswordView {
    AutoCompleteTextView mUsernameText;
    public TextView mAdTime;
    ImageView mDeleteName;
    AutoCompleteTextView mPasswordText;
    VerificationCodeInputView mVcivCode;
    ImageView mDeletePsd;
    ImageView mPasswordVisible;
    public TextView mSmsPrompt;
    LinearLayout passwordBar;
    public Button mNxtButton;
    Button confirmButton;
    RelativeLayout mLayoutContent;
    LinearLayout passwordLayout;
    LinearLayout mLayoutVerfication;
    RelativeLayout fragmentLoginLayout;
    public String username;
    public String password;
    String smsCode;
    public BaseTimeCountUtil time;
    public CommValidCodeDialog mDialog;
    /**
     * Exact character count a username needs before the next button is enabled; the username
     * watcher compares against it.
     */
    private int phoneNumberLength = 11;
    private boolean fromThirdClientAuthLogin = false;
    private String pendingValue = null;
    public View mDialogClickView;
    /**
     * Set once a Geetest verification has failed; after that, style-3 responses fall back to the
     * image dialog for the rest of this activity's life.
     */
    boolean gt3Verified = false;

    GT3ConfigBean gt3ConfigBean;
    public GT3GeetestUtils mGt3GeetestUtils;
    /**
     * True while the Geetest path is active, so SMS result callbacks dismiss the Geetest dialog
     * instead of touching mDialog or mDialogClickView.
     */
    public boolean isGT3GeeTest = false;
    private KeyBoardHelper keyBoardHelper;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, RestorePasswordActivity.class);
    }

    /**
     * The empty Bundle added after the extra does not remove userName, so onCreate can still read
     * it from getExtras().
     */
    public static Intent getStartIntent(Context context, String userName) {
        Intent intent = new Intent(context, RestorePasswordActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("userName", userName);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.basic_activity_new_layout;
    }

    @Override
    public final int getMainViewLayoutId() {
        return R.layout.user_fragment_restore_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(R.id.title, "");
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.basic_white));
        mUsernameText = (AutoCompleteTextView) findViewById(R.id.username);
        mAdTime = (TextView) findViewById(R.id.tv_count_down);
        mDeleteName = (ImageView) findViewById(R.id.delete_name);
        mPasswordText = (AutoCompleteTextView) findViewById(R.id.password);
        mVcivCode = (VerificationCodeInputView) findViewById(R.id.vcivCode);
        mDeletePsd = (ImageView) findViewById(R.id.delete_psd);
        mPasswordVisible = (ImageView) findViewById(R.id.password_is_visible);
        mSmsPrompt = (TextView) findViewById(R.id.tv_sms_prompt);
        passwordBar = (LinearLayout) findViewById(R.id.password_bar);
        mNxtButton = (Button) findViewById(R.id.next);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        mLayoutContent = (RelativeLayout) findViewById(R.id.content);
        passwordLayout = (LinearLayout) findViewById(R.id.pwd_ll);
        mLayoutVerfication = (LinearLayout) findViewById(R.id.ll_verfication);
        fragmentLoginLayout = (RelativeLayout) findViewById(R.id.fragment_login);
        mAdTime.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);
        mNxtButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        mDeleteName.setOnClickListener(this);
        mDeletePsd.setOnClickListener(this);
        mUsernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With phoneNumberLength 11, a length of 11 enables next with the red background;
                // 1 to 10 characters show the delete icon but keep next disabled; an empty field
                // also hides the delete icon.
                if (mUsernameText.getText().toString().length() == phoneNumberLength) {
                    mNxtButton.setEnabled(true);
                    mNxtButton.setBackgroundResource(R.drawable.basic_common_red_button_bg);
                    mDeleteName.setVisibility(View.VISIBLE);
                } else if (mUsernameText.getText().toString().length() > 0) {
                    mDeleteName.setVisibility(View.VISIBLE);
                    mNxtButton.setEnabled(false);
                    mNxtButton.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
                } else {
                    mDeleteName.setVisibility(View.GONE);
                    mNxtButton.setEnabled(false);
                    mNxtButton.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
                }
            }
        });
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear and visibility icons only while the password field holds text,
                // and hides them when it is emptied, including after the delete_psd click.
                if (mPasswordText.getText().toString().length() > 0) {
                    mDeletePsd.setVisibility(View.VISIBLE);
                    mPasswordVisible.setVisibility(View.VISIBLE);

                } else {
                    mDeletePsd.setVisibility(View.INVISIBLE);
                    mPasswordVisible.setVisibility(View.INVISIBLE);
                }
            }
        });
        mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mPasswordText != null && mPasswordVisible != null) {
                    // Focus is handed to the code input whenever the password field loses it; an
                    // empty password also hides the eye icon, and returns early so the trailing
                    // line does not show it again.
                    if (hasFocus) {
                        mVcivCode.setIsHasFocus(false);
                    } else {
                        mVcivCode.setIsHasFocus(true);
                        String pwd = mPasswordText.getText().toString();
                        if (TextUtils.isEmpty(pwd)) {
                            mPasswordVisible.setVisibility(View.INVISIBLE);
                            return;
                        }
                    }
                    mPasswordVisible.setVisibility(View.VISIBLE);

                }
            }
        });
        mVcivCode.setOnInputListener(new VerificationCodeInputView.InputListener() {
            @Override
            public void onInputComplete(String code) {
                // Stores the finished code for the confirm click, which refuses to submit while
                // smsCode is empty; onInputCleared resets it to "".
                smsCode = code;
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.basic_common_red_button_bg);
            }

            @Override
            public void onInputCleared() {
                smsCode = "";
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
            }
        });
        mGt3GeetestUtils = new GT3GeetestUtils(mContext);
        // Prefills the username only when the passed userName passes DigitsChecker.isDigits;
        // setText also fires the username watcher, so an 11-digit value enables next immediately.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String userName = getIntent().getExtras().getString("userName", "");
            if (mUsernameText != null && DigitsChecker.isDigits(userName)) {
                mUsernameText.setText(userName);
                mUsernameText.setSelection(userName.length());
            }
        }
        keyBoardHelper = new KeyBoardHelper(this);
        keyBoardHelper.onCreate();
        keyBoardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
    }

    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
        @Override
        public void onKeyBoardPop(int keyBoardheight) {
            if (mLayoutContent == null || mLayoutVerfication == null) {
                return;
            }
            // Keyboard heights under 250 are ignored, so small height reports do not shift the
            // layout.
            if (keyBoardheight < 250) {
                return;
            }
            // Keeps whichever button belongs to the visible step above the keyboard: confirm while
            // the verification layout shows, next otherwise.
            Button targetView = mLayoutVerfication != null && mLayoutVerfication.getVisibility() == View.VISIBLE ? confirmButton : mNxtButton;
            int margin = KeyboardHelper.calculateMargin(RestorePasswordActivity.this, targetView, keyBoardheight);
            ViewGroup.MarginLayoutParams rootContainerLp = (ViewGroup.MarginLayoutParams) mLayoutContent.getLayoutParams();
            // The margin is applied only when none is set yet, so repeated pop events do not stack
            // offsets; onKeyBoardClose resets it to 0.
            if (rootContainerLp.topMargin == 0) {
                rootContainerLp.topMargin = margin;
            }
            mLayoutContent.setLayoutParams(rootContainerLp);
        }

        @Override
        public void onKeyBoardClose(int oldKeyBoardHeight) {
            if (mLayoutContent == null) {
                return;
            }
            ViewGroup.MarginLayoutParams rootContainerLp = (ViewGroup.MarginLayoutParams) mLayoutContent.getLayoutParams();
            int topMargin = rootContainerLp.topMargin;
            if (topMargin != 0) {
                rootContainerLp.topMargin = 0;
                mLayoutContent.setLayoutParams(rootContainerLp);
            }
        }
    };

    @Override
    public final AbsPresenter initPresenter() {
        return new RestorePasswordPresenterImpl();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromThirdClientAuthLogin", fromThirdClientAuthLogin);
    }


    @Override
    public void onBackPressed() {
        InputMethodUtil.hideActivitySoftInput(this);
        // While the verification step is visible, back returns to the first step through
        // registerPage(false) instead of leaving the activity.
        if (mLayoutVerfication != null
                && mLayoutVerfication.getVisibility() == View.VISIBLE) {
            registerPage(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that ClickUtil reports as a fast double click, so one tap cannot start two
        // captcha or reset requests.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        // The resend link reuses the username stored by the last next click rather than rereading
        // the text field.
        if (viewId == R.id.tv_count_down) {// 获取验证码
            verifyCodeStyle();
        } else if (viewId == R.id.password_is_visible) {// 密码是否可见
            // Toggles between visible and hidden password text. Any type other than the visible
            // one, including the one the field starts with, takes the visible branch, which pairs
            // with the visible icon.
            if (mPasswordText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordVisible.setImageResource(R.drawable.user_icon_password_gone);
            } else {
                mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordVisible.setImageResource(R.drawable.user_icon_password_visible);
            }
            mPasswordText.setSelection(mPasswordText.length());
        } else if (viewId == R.id.next) {// 获取验证码

            // Captures the username here; verifyCodeStyle, the captcha callbacks and the reset
            // call all read this field, not the text view.
            username = mUsernameText.getText().toString();
            verifyCodeStyle();
        } else if (viewId == R.id.btn_confirm) {// 确定重设密码结果
            // Confirm checks network, a nonempty mobile-format username, a nonempty SMS code, and
            // a nonempty password that passes checkPassWordNO, in that order, stopping at the
            // first failure with a toast.
            password = mPasswordText.getText().toString();

            if (!AbstractNetworkHelper.isConnected(this)) {
                ToastHelper.show(getResources().getString(R.string.user_no_available_network));
            } else {
                // 验证手机号码是否正确
                if (TextUtils.isEmpty(username)) {
                    ToastHelper.show(getResources().getString(R.string.user_must_fill_in_phone_number));
                    return;
                } else if (!StringHelper.isMobileNO(username)) {
                    ToastHelper.show(getResources().getString(R.string.user_check_phone_number));
                    return;
                }
                if (TextUtils.isEmpty(this.smsCode)) {
                    ToastHelper.show(getResources().getString(R.string.user_must_fill_in_sms_captcha));
                    return;
                }
                // 验证密码
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.show(getResources().getString(R.string.user_must_fill_in_password));
                    return;
                } else if (!StringHelper.checkPassWordNO(password)) {
                    ToastHelper.show(getResources().getString(R.string.user_check_password_number));
                    return;
                }
                // The same password value is passed in both password positions of resetPassword.
                if (mPresenter != null) {
                    ((RestorePasswordPresenter) mPresenter).resetPassword(username, this.smsCode, password, password);
                }
            }
        } else if (viewId == R.id.delete_name) { // 删除账号
            // Clearing the text fires the username watcher, which hides the delete icon and
            // disables next.
            mUsernameText.requestFocus();
            mUsernameText.setSelection(mUsernameText.length());
            mUsernameText.setText("");
        } else if (viewId == R.id.delete_psd) { // 删除密码
            // setText("") then fires the password watcher, which hides both icons again.
            mPasswordVisible.setVisibility(View.VISIBLE);
            mPasswordText.setText("");
        }
    }

    /**
     * @description 重设密码-根据返回的验证码样式调取各自的验证码输入方式
     */
    private void verifyCodeStyle() {
        // Same network and phone checks as the confirm path, run before any captcha request; the
        // presenter answers through verifyCodeStyleSuccess or verifyCodeStyleError.
        if (!AbstractNetworkHelper.isConnected(this)) {
            ToastHelper.show(getResources().getString(R.string.user_no_available_network));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastHelper.show(getResources().getString(R.string.user_must_fill_in_phone_number));
            return;
        }
        if (!StringHelper.isMobileNO(username)) {
            ToastHelper.show(getResources().getString(R.string.user_check_phone_number));
            return;
        }
        if (mPresenter != null) {
            ((RestorePasswordPresenter) mPresenter).verifyCodeStyle();
        }
    }

    /**
     * true switches to the verification layout and reports a stat event; false returns to the
     * first layout, clears the entered code and cancels the resend countdown.
     */
    public void registerPage(boolean flag) {
        if (flag) {
            passwordLayout.setVisibility(View.GONE);
            mLayoutVerfication.setVisibility(View.VISIBLE);
            StatReporter.reportStat("click_register_next", null);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            mLayoutVerfication.setVisibility(View.GONE);
            mVcivCode.clear();
            if (time != null) {
                time.cancel();
            }
        }
    }

    /**
     * @description 展示图像验证码弹框
     */
    final void showImageCaptchaDialog() {
        // Refreshes the stored password from its field before the dialog opens; a dialog that is
        // already added is left as is, so repeated calls do not stack dialogs.
        String pwd = mPasswordText.getText().toString();
        this.password = pwd;
        if (mDialog != null && mDialog.isAdded()) {
            return;
        }
        mDialog = new CommValidCodeDialog();
        mDialog.setOkClickeListener(this::onImageCaptchaConfirm);
        mDialog.setCancelable(false);
        // The dialog is non-cancelable, so it closes only through sendSMSSuccess dismissing it.
        openDialog(mDialog, mDialog.getArgumentsBundle("点击确认你将收到一个免费短信验证码", 5));
    }

    /**
     * @description 图形验证码点击确定按钮事件
     */
    private void onImageCaptchaConfirm(
            final String imgCode, final View v) {
        // Keeps the clicked dialog view so the SMS failure callbacks can make it clickable again.
        mDialogClickView = v;
        // 验证网络是否可用
        if (!AbstractNetworkHelper.isConnected(this)) {
            ToastHelper.show(getResources().getString(R.string.user_no_available_network));
            return;
        }
        // 验证手机号码是否正确
        if (TextUtils.isEmpty(username)) {
            ToastHelper.show(getResources().getString(R.string.user_must_fill_in_phone_number));
            return;
        } else if (!StringHelper.isMobileNO(username)) {
            ToastHelper.show(getResources().getString(R.string.user_check_phone_number));
            return;
        }
        // 图形验证码是否为空的状态下
        if (TextUtils.isEmpty(imgCode)) {
            ToastHelper.show(getResources().getString(R.string.user_must_fill_in_image_captcha));
            return;
        }
        ((RestorePasswordPresenter) mPresenter).sendSms(username, imgCode, "", "", "", 1);
    }

    /**
     * 验证码发送失败~~
     */
    public final void sendSMSFail(String errorMessage) {
        // In Geetest mode only the Geetest dialog is closed; otherwise the dialog's click view and
        // the next button are re-enabled so the user can retry.
        if (mGt3GeetestUtils != null && isGT3GeeTest) {
            mGt3GeetestUtils.dismissGeetestDialog();
        } else {
            if (mDialogClickView != null) {
                mDialogClickView.setClickable(true);
            }
            if (mNxtButton != null) {
                mNxtButton.setEnabled(true);
            }
        }
        ToastHelper.show(errorMessage);
    }

    /**
     * 验证码发送成功~~~
     */
    public final void sendSMSSuccess(String smsMessage) {
        // Closes whichever captcha UI was used, then shows the prompt with the target number and
        // disables the resend link during the countdown.
        if (isGT3GeeTest) {
            mGt3GeetestUtils.showSuccessDialog();
        } else if (mDialog != null) {
            mDialog.dismiss();
        }
        ToastHelper.show(smsMessage);
        mSmsPrompt.setVisibility(View.VISIBLE);
        mSmsPrompt.setText("验证码已经发送至" + username);
        mAdTime.setEnabled(false);
        mAdTime.setTextColor(getResources().getColor(R.color.basic_brivitor_text_copy));
        // Counts down 60 000 ms in 1 000 ms ticks, so 60 ticks, and afFinish restores the resend
        // link's color, visibility, enabled state and text.
        time = new BaseTimeCountUtil(BaseTimeCountUtil.SECOND, "秒后重新发送", mAdTime, mAdTime, 60 * 1000, 1000) {
            @Override
            public void afFinish() {
                if (mAdTime != null) {
                    mAdTime.setTextColor(getResources().getColor(R.color.basic_color_f96d6f));
                    mAdTime.setVisibility(View.VISIBLE);
                    mAdTime.setEnabled(true);
                    mAdTime.setText("重新发送");
                }
            }
        };
        time.start();
        // The countdown starts before the layout switch; registerPage(false) later cancels it
        // through the time field.
        registerPage(true);
    }

    /**
     * 验证码发送失败 - 显示错误码
     */
    public final void sendSMSErrorCode(String errorMessage) {
        mSmsPrompt.setVisibility(View.INVISIBLE);
        // The Geetest dialog is dismissed here; the image-dialog reset below runs only outside
        // Geetest mode.
        if (mGt3GeetestUtils != null && isGT3GeeTest) {
            mGt3GeetestUtils.dismissGeetestDialog();
        }
        ToastHelper.show(errorMessage);
        if (!isGT3GeeTest) {
            if (mDialogClickView != null) {
                mDialogClickView.setClickable(true);
            }
            if (mDialog != null) {
                // Resets the image dialog for a retry: it marks the error, loads a new image,
                // empties the input and raises the keyboard.
                mDialog.verifyError();
                mDialog.setImageCode();
                mDialog.emptyImageCode();
                mDialog.showSoftInput();
            }
        }
    }

    /**
     * 验证码发送失败 - 验证码过期或者验证码验证码标识错误
     */
    public final void sendSMSVerifyCodeIdentError(String errorMessage) {
        mSmsPrompt.setVisibility(View.INVISIBLE);
        if (mGt3GeetestUtils != null && isGT3GeeTest) {
            mGt3GeetestUtils.dismissGeetestDialog();
        }
        // 重新获取验证码样式
        if (mPresenter != null) {
            verifyCodeStyle();
        }
        ToastHelper.show(errorMessage);
    }

    /**
     * 重设密码失败
     */
    public final void resetPwdFail(String errorMessage) {
        mSmsPrompt.setVisibility(View.INVISIBLE);
        ToastHelper.show(errorMessage);
    }

    /**
     * 重设密码成功
     */
    public final void resetPwdSuccess(JSONObject object) {
        // Returns without effect when LifeCycleChecker says the activity is no longer alive, so no
        // result is set and finish is not called.
        if (!LifeCycleChecker.isActivitySurvival(this)) {
            return;
        }
        ToastHelper.show("密码找回并修改成功");
        // The user id is read from "resultInfo" of the response; the caller receives it as UserId
        // together with the password captured on confirm.
        String userId = object.getString("resultInfo");
        Intent intent = new Intent();
        intent.putExtra("UserId", userId);
        intent.putExtra("Password", this.password);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重设密码 验证码失败 - 显示错误码
     */
    public static void resetPwdErrorCode(String errorMessage) {
        ToastHelper.show(errorMessage);
    }

    /**
     * 获取验证码样式成功
     */
    public final void verifyCodeStyleSuccess(VerifyCodeStyleBean bean) {
        // A null bean and any style other than 3 both fall back to the image-captcha dialog, as
        // does style 3 once gt3Verified is set.
        if (bean == null) {
            isGT3GeeTest = false;
            showImageCaptchaDialog();
            return;
        }
        if (bean.getVerifyCodeStyle() == 3 && !gt3Verified) {
            try {
                // Builds the first Geetest request payload from the bean's gt and challenge, with
                // success fixed at 1; onButtonClick hands it to the config before getGeetest.
                org.json.JSONObject object = new org.json.JSONObject();
                object.put("gt", bean.getGt());
                object.put("challenge", bean.getChallenge());
                object.put("success", 1);
                object.put("new_captcha", bean.isNewFailback());
                isGT3GeeTest = true;
                gt3ConfigBean = GeetestConfigHelper.createConfig(new GeetestConfigHelper.GeetestCallback() {
                    @Override
                    public void onDialogResult(String result) {
                        try {
                            // Parses the Geetest result JSON for challenge, seccode and validate
                            // and sends them with style 3; a parse failure is only logged, so no
                            // SMS request is made.
                            org.json.JSONObject object = new org.json.JSONObject(result);
                            String geetest_challenge = object.getString("geetest_challenge");
                            String geetest_seccode = object.getString("geetest_seccode");
                            String geetest_validate = object.getString("geetest_validate");
                            if (mPresenter != null) {
                                ((RestorePasswordPresenter) mPresenter).sendSms(
                                        username, "", geetest_challenge, geetest_seccode, geetest_validate, 3);
                            }
                        } catch (Exception e) {
                            ConsoleLogger.printMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onVerifyFailed() {
                        if (mGt3GeetestUtils != null) {
                            mGt3GeetestUtils.dismissGeetestDialog();
                        }
                        // A failed Geetest switches this activity to the image dialog for good,
                        // since the style-3 branch now always falls through.
                        gt3Verified = true;
                        isGT3GeeTest = false;
                        showImageCaptchaDialog();
                    }

                    @Override
                    public void onButtonClick() {
                        try {
                            // Uses the outer payload object, not the one parsed in onDialogResult;
                            // exceptions here are swallowed.
                            gt3ConfigBean.setApi1Json(object);
                            mGt3GeetestUtils.getGeetest();
                        } catch (Exception e) {
                        }
                    }
                });
                // The config must be set through init before startCustomFlow begins the Geetest
                // flow.
                mGt3GeetestUtils.init(gt3ConfigBean);
                mGt3GeetestUtils.startCustomFlow();
            } catch (JSONException e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        } else {
            isGT3GeeTest = false;
            showImageCaptchaDialog();
        }
    }

    /**
     * 获取验证码样式失败
     */
    public final void verifyCodeStyleError() {
        // A failed style request is treated like a missing style: the image-captcha dialog is
        // shown.
        isGT3GeeTest = false;
        showImageCaptchaDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so afFinish does not update views after destruction, then releases
        // the keyboard listener and the Geetest utilities.
        if (time != null) {
            time.cancel();
        }
        keyBoardHelper.onDestory();
        if (mGt3GeetestUtils != null) {
            mGt3GeetestUtils.destory();
        }
    }
}

/*
 * Hosts the phone-number registration screen and splits its work across seven presenters, using
 * the activity as the shared hub they call back into. Views are bound into public fields before
 * presenters are created, and every tap goes through one double-click guard in onClick. The flow
 * is: request an SMS code (possibly after an image or GT3 check), submit the registration with
 * that code, log in with the same credentials, then run authorization or finish with a result.
 * Entered text, the SMS code, the send-permission flag and the verification dialogs are all held
 * by the presenters; this class only reads or forwards them.
 */
package com.brivitor.sdk.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.widget.VerificationCodeInputView;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.WebLauncher;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.AVLoadingIndicatorView;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.SmsCaptchBean;
import com.brivitor.sdk.user.biz.register.RegisterViewPresenter;
import com.brivitor.sdk.user.biz.register.RegisterKeyboardPresenter;
import com.brivitor.sdk.user.biz.register.auth.AuthorizeModel;
import com.brivitor.sdk.user.biz.register.auth.AuthorizePresenter;
import com.brivitor.sdk.user.biz.register.auth2.RegisterAuthPresenter;
import com.brivitor.sdk.user.biz.register.auth2.RegisterAuthCallback;
import com.brivitor.sdk.user.biz.register.register_sms.RegisterSmsPresenter;
import com.brivitor.sdk.user.biz.register.user_register.RegisterObserver;
import com.brivitor.sdk.user.biz.register.user_register.UserRegisterModel;
import com.brivitor.sdk.user.biz.register.user_register.UserRegisterPresenter;
import com.brivitor.sdk.user.biz.register.verify_code.VerifyCodePresenter;
import com.brivitor.sdk.user.helper.AuthorizationHelper;
import com.brivitor.sdk.user.util.SmsCaptchaParser;

import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends BaseMvpActivity2 implements View.OnClickListener {
    /**
     * Extra keys for the result intent: the registered username, the password, and a flag for
     * whether the login after registration succeeded.
     */
    public static final String RESULT_INTENT_USERNAME_TAG = "username";
    public static final String RESULT_INTENT_PASSWORD_TAG = "password";
    public static final String RESULT_INTENT_THIRD_REGISTER_LOGIN_SUCCESS = "is_login_success_after_register";

    /**
     * Returns no single presenter; the screen's logic lives in the presenters listed by
     * getLifeCyclePresenters.
     */
    @Override
    public final AbsPresenter initPresenter() {
        return null;
    }

    /**
     * Builds the launch intent with only the caller's tag under "tag".
     */
    public static Intent getStartIntent(Context context, String fromTag) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("tag", fromTag);
        return intent;
    }

    /**
     * Like the two-argument version, but also pre-fills the phone number under the "userName"
     * extra.
     */
    public static Intent getStartIntent(Context context, String phoneNum, String fromTag) {
        Intent intent = new Intent(context, RegisterActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("tag", fromTag);
        intent.putExtra("userName", phoneNum);
        intent.putExtras(bundle);
        return intent;
    }

    public AutoCompleteTextView mAtUserName; //账号输入框
    public ImageView mDeleteName; //清空账号
    public ImageView mPasswordIsVisible; //密码显示隐藏
    public AutoCompleteTextView mPassword; //密码输入框
    public ImageView mDeletePsd; //清空密码
    public Button mNext; //下一步
    public Button mRegisterLogin; //注册登录
    public AVLoadingIndicatorView mLoadGifView;
    public TextView mLoadTv;
    public RelativeLayout mLoadLayout;
    public RelativeLayout mLayoutContent;
    public TextView mSmsPrompt;
    /**
     * 全部控件容器
     */
    public LinearLayout mRegisterLayout;
    /**
     * 验证码布局（包含验证码的输入框，提示文字等）
     */
    public LinearLayout mLayoutVerfication;
    /**
     * 验证码分割布局
     */
    public VerificationCodeInputView mVcivCode;
    /**
     * 验证码提示文字
     */
    public TextView mTvCountDown;
    public CheckBox mCbAgreement;
    public TextView mTvAgreement;

    @Override
    public final int getContentLayoutId() {
        return R.layout.basic_activity_new_layout;
    }

    @Override
    public final int getMainViewLayoutId() {
        return R.layout.user_fragment_register;
    }

    /**
     * Binds every view into the public fields and installs listeners; runs before presenters are
     * created, per the base-class hook name.
     */
    @Override
    public final void onBeforePresentersCreate(Bundle savedInstanceState) {
        super.onBeforePresentersCreate(savedInstanceState);
        mAtUserName = findViewById(R.id.username);
        mDeleteName = findViewById(R.id.delete_name);
        mPassword = findViewById(R.id.password);
        mDeletePsd = findViewById(R.id.delete_psd);
        mPasswordIsVisible = (ImageView) findViewById(R.id.password_is_visible);
        mSmsPrompt = findViewById(R.id.tv_sms_prompt);
        mNext = findViewById(R.id.next);
        mRegisterLogin = findViewById(R.id.register_login);
        mRegisterLayout = findViewById(R.id.register_layout);
        mLayoutContent = findViewById(R.id.content);
        mLoadGifView = (AVLoadingIndicatorView) findViewById(R.id.load_gif_view);
        mLoadTv = findViewById(R.id.text_hint);
        mLoadLayout = findViewById(R.id.load_layout);
        mLayoutVerfication = findViewById(R.id.ll_verfication);
        mVcivCode = findViewById(R.id.vcivCode);
        mTvCountDown = findViewById(R.id.tv_count_down);
        mCbAgreement = findViewById(R.id.cb_agreement);
        mTvAgreement = findViewById(R.id.tv_agreement);
        // LinkMovementMethod is what routes taps on the agreement text to its ClickableSpans, and
        // the transparent highlight hides the press tint.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Span offsets below index into this 22-character string: 6..15 covers the first bracketed
        // title, 15..16 the single connecting character, and 16..22 the second bracketed title.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("请阅读并同意《云手机用户协议》和《隐私政策》");
        // First link span: opens the user agreement page, ignoring rapid repeat taps.
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                WebLauncher.openUrl(RegisterActivity.this, "https://terms.example/termofservice/professionaldeal.htm");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.basic_color_f96d6f));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 6, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Second link span: opens the privacy policy page with the same styling and double-tap
        // guard.
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                WebLauncher.openUrl(RegisterActivity.this, "https://terms.example/termofservice/professionalysxy.htm");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.basic_color_f96d6f));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Connecting-character span: gives it the hint colour and does nothing on click, so it
        // reads as plain text between the two links.
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.user_login_username_hint_text));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {

            }
        }, 15, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.user_login_username_hint_text));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {

            }
        }, 22, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvAgreement.setText(spannableBuilder);
        // This activity is the single click listener; onClick dispatches by view id.
        mDeletePsd.setOnClickListener(this);
        mPasswordIsVisible.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRegisterLogin.setOnClickListener(this);
        mTvCountDown.setOnClickListener(this);
        mDeleteName.setOnClickListener(this);
        findViewById(R.id.have_not_recevice).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(R.id.title, "");
    }

    /**
     * Drops any tap that arrives too soon after the previous one, then dispatches by view id; the
     * "next" button requests the SMS code and the register button submits with the cached username
     * and password.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.delete_psd) {
            registerViewPresenter.clickDeletePwd();
        } else if (v.getId() == R.id.password_is_visible) {
            registerViewPresenter.clickPasswordVisible();
        } else if (v.getId() == R.id.next) {
            //注册下一步
            registerSmsPresenter.charm();
        } else if (v.getId() == R.id.register_login) {
            //注册登录
            userRegister(getUserName(), getPassWord());
        } else if (v.getId() == R.id.have_not_recevice) {
            //暂未收到验证码：不做处理

        } else if (v.getId() == R.id.tv_count_down) {
            // Tapping the countdown text starts code verification again through the verify-code
            // presenter.
            verifyCodeStyle();
        } else if (v.getId() == R.id.delete_name) {
            registerViewPresenter.clickDeleteName();
        } else if (v.getId() == R.id.tv_user_agreement) {
            //用户协议
            WebLauncher.openUrl(RegisterActivity.this, "https://terms.example/termofservice/professionaldeal.htm");
        }
    }

    /**
     * Shows the loading indicator only if the view presenter has created its loading helper;
     * otherwise the call does nothing.
     */
    public void starLoad(String content) {
        if (registerViewPresenter.loadingUtils != null) {
            registerViewPresenter.loadingUtils.starLoad(content);
        }
    }

    /**
     * Ends loading as a success through the same helper, with the same null guard.
     */
    @Override
    public void endLoad() {
        if (registerViewPresenter.loadingUtils != null) {
            registerViewPresenter.loadingUtils.successLoad();
        }
    }

    /**
     * Created with the activity instance, so all seven exist before any lifecycle callback or
     * click reaches them.
     */
    private RegisterViewPresenter registerViewPresenter = new RegisterViewPresenter();
    private RegisterKeyboardPresenter registerFlowPresenter = new RegisterKeyboardPresenter();
    private VerifyCodePresenter verifyCodePresenter = new VerifyCodePresenter();
    private RegisterSmsPresenter registerSmsPresenter = new RegisterSmsPresenter();
    private UserRegisterPresenter userRegisterPresenter = new UserRegisterPresenter();
    private AuthorizePresenter loginPresenter = new AuthorizePresenter();
    private RegisterAuthPresenter authorizationPresenter = new RegisterAuthPresenter();

    /**
     * Hands all seven presenters to the base class in a fixed order so they receive lifecycle
     * events.
     */
    @Override
    public final List<BaseActBizPresenter> getLifeCyclePresenters() {
        return Arrays.asList(registerViewPresenter, registerFlowPresenter, verifyCodePresenter,
                registerSmsPresenter, userRegisterPresenter, loginPresenter, authorizationPresenter);
    }

    /**
     * The view presenter can veto Back by returning false; the isFinishing check stops the default
     * handling when the activity is already closing.
     */
    @Override
    public void onBackPressed() {
        if (!onRegisterBack()) {
            return;
        }
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    public boolean onRegisterBack() {
        return registerViewPresenter.onRegisterBack();
    }

    /**
     * Username and password come from the SMS presenter's cached text, not straight from the input
     * views.
     */
    public String getUserName() {
        return registerSmsPresenter.mUserNameTxt;
    }

    public String getPassWord() {
        return registerSmsPresenter.mPasswordTxt;
    }

    public boolean isGT3GeeTest() {
        return verifyCodePresenter.isGT3GeeTest;
    }

    public void verifyCodeStyle() {
        verifyCodePresenter.verifyCodeStyle();
    }

    /**
     * When the parsed response says needValidCode is 1, starts verification and shows resultInfo
     * unless bizCode is 1102057. Errors reading those fields are only logged. In every other case,
     * including an unparseable response, resultInfo is shown directly. Example: needValidCode 0
     * gives just the toast.
     */
    public void getImageCapatch(JSONObject resultObject) {
        SmsCaptchBean captchBean = SmsCaptchaParser.parseSmsCaptcha(resultObject);
        if (captchBean != null && captchBean.getNeedValidCode() == 1) {
            verifyCodePresenter.verifyCodeStyle();
            try {
                // 此业务码不提示
                if (resultObject.getIntValue("bizCode") != 1102057) {
                    ToastHelper.show(resultObject.getString("resultInfo"));
                }
            } catch (Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
            return;
        }
        ToastHelper.show(resultObject.getString("resultInfo"));
    }

    /**
     * On the GT3 path, shows its success dialog and stops. Otherwise closes the image-code dialog,
     * but only if it is currently attached.
     */
    public void verifyLeftComplete() {
        if (verifyCodePresenter.mGt3GeetestUtils != null && verifyCodePresenter.isGT3GeeTest) {
            verifyCodePresenter.mGt3GeetestUtils.showSuccessDialog();
            return;
        }
        if (verifyCodePresenter.mValidCodeDialog != null && verifyCodePresenter.mValidCodeDialog.isAdded()) {
            verifyCodePresenter.mValidCodeDialog.dismiss();
        }
    }

    /**
     * Only the GT3 dialog is closed here; the image-code dialog is left alone.
     */
    public void dismissGeetestDialog() {
        if (verifyCodePresenter.mGt3GeetestUtils != null && verifyCodePresenter.isGT3GeeTest) {
            verifyCodePresenter.mGt3GeetestUtils.dismissGeetestDialog();
        }
    }

    /**
     * Image-code path only: marks the entry wrong, loads a new image, clears the input and reopens
     * the keyboard so the user can retry at once.
     */
    public void imageVerifyAgain() {
        if (!verifyCodePresenter.isGT3GeeTest && verifyCodePresenter.mValidCodeDialog != null
                && verifyCodePresenter.mValidCodeDialog.isAdded()) {
            verifyCodePresenter.mValidCodeDialog.verifyError();
            verifyCodePresenter.mValidCodeDialog.setImageCode();
            verifyCodePresenter.mValidCodeDialog.emptyImageCode();
            verifyCodePresenter.mValidCodeDialog.showSoftInput();
        }
    }

    /**
     * Same refresh as imageVerifyAgain, but shows an expired-code toast instead of the error mark.
     */
    public void imageVerifyLost() {
        if (!verifyCodePresenter.isGT3GeeTest && verifyCodePresenter.mValidCodeDialog != null
                && verifyCodePresenter.mValidCodeDialog.isAdded()) {
            ToastHelper.show("验证码失效");
            verifyCodePresenter.mValidCodeDialog.setImageCode();
            verifyCodePresenter.mValidCodeDialog.emptyImageCode();
            verifyCodePresenter.mValidCodeDialog.showSoftInput();
        }
    }

    /**
     * Forwards the verification results with the current username to the SMS presenter, which
     * sends the request.
     */
    public void getSMSWhileRegister(String sign, String sessionId, String challenge, String validate, int status) {
        registerSmsPresenter.getSMSWhileRegister(
                getUserName(), sign, sessionId, challenge, validate, status);
    }

    /**
     * The send-SMS flag lives in the SMS presenter; these two accessors let other presenters read
     * and set it through the activity.
     */
    public boolean isCanSendSms() {
        return registerSmsPresenter.mCanSendSms;
    }

    public void setCanSendSms(boolean canSendSms) {
        registerSmsPresenter.mCanSendSms = canSendSms;
    }

    public void registerPage(boolean withData) {
        registerSmsPresenter.registerPage(withData);
    }

    /**
     * Checks run in order: network, non-empty phone, mobile-number format, then the SMS code kept
     * in the register presenter. The first failure shows its toast and returns before any loading
     * starts. Messages are read through the presenter's host activity, cast back to this class.
     */
    public void userRegister(String userName, String password) {
        if (!AbstractNetworkHelper.isConnected(userRegisterPresenter.mHostActivity)) {
            ToastHelper.show(((RegisterActivity) userRegisterPresenter.mHostActivity).getString(R.string.user_no_available_network));
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ToastHelper.show(((RegisterActivity) userRegisterPresenter.mHostActivity).getString(R.string.user_must_fill_in_phone_number));
            return;
        }
        if (!StringHelper.isMobileNO(userName)) {
            ToastHelper.show(((RegisterActivity) userRegisterPresenter.mHostActivity).getString(R.string.user_check_phone_number));
            return;
        }
        if (TextUtils.isEmpty(userRegisterPresenter.experimentalCode)) {
            ToastHelper.show(((RegisterActivity) userRegisterPresenter.mHostActivity).getString(R.string.user_must_fill_in_sms_captcha));
            return;
        }
        ((RegisterActivity) userRegisterPresenter.mHostActivity).starLoad("注册中");
        UserRegisterModel registerModel = (UserRegisterModel) userRegisterPresenter.mModel;
        String experimentalCode = userRegisterPresenter.experimentalCode;
        String phoneImei = PhoneMessageUtil.getPhoneImei(SingletonHolder.APPLICATION);
        // Sends phone, SMS code, password, the fixed value "1" and the device IMEI; the
        // RegisterObserver tagged "register" handles the reply through the register model.
        DataManager.instance().register(userName, experimentalCode, password, "1", phoneImei)
                .subscribe(new RegisterObserver(registerModel, "register"));
    }

    /**
     * Each failure path ends the loading indicator first, since this runs while registration's
     * loading is still showing. An empty phone shows a toast, an empty password returns silently,
     * and no network finishes the activity with a failed-login result.
     */
    public void performLogin(String phoneNumber, String password) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ((RegisterActivity) loginPresenter.mHostActivity).endLoad();
            ToastHelper.show(((RegisterActivity) loginPresenter.mHostActivity).getString(R.string.user_must_fill_in_username));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ((RegisterActivity) loginPresenter.mHostActivity).endLoad();
            return;
        }
        if (!AbstractNetworkHelper.isConnected(loginPresenter.mHostActivity)) {
            ((RegisterActivity) loginPresenter.mHostActivity).endLoad();
            loginPresenter.setResultOKAndFinishActivity(false);
            return;
        }
        ((AuthorizeModel) loginPresenter.mModel).authorize(loginPresenter.mHostActivity, phoneNumber, password);
    }

    /**
     * Delegates to the authorize presenter, which sets the activity result and closes the screen.
     */
    public void setResultOKAndFinishActivity(boolean isLoginSuccess) {
        loginPresenter.setResultOKAndFinishActivity(isLoginSuccess);
    }

    /**
     * The callback gets both the register-auth presenter and the login bean, so it can act on the
     * outcome with the account data.
     */
    public void startAuthorization(LoginBean loginBean) {
        AuthorizationHelper.startAuthorization(loginBean, new RegisterAuthCallback(authorizationPresenter, loginBean));
    }
}

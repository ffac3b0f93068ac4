/*
 * Runs the login screen. It binds the username, password, third-party and agreement views, then
 * passes most taps to one of eight presenter objects held in fields, which carry out the login,
 * captcha, new-device check and authorization steps. The public methods in the lower half are
 * called with presenter data and mostly pass it to the right sibling presenter or read and write
 * its fields, so the activity links those presenters together. Setup happens in
 * onBeforePresentersCreate: it clears saved login state, attaches a stored device UUID as a GET
 * and POST query parameter, builds the clickable agreement text and wires the click listeners.
 * startProgress shows the loading overlay; stopProgress hides it and sets the check-login
 * presenter's canLogin flag back to true.
 */
package com.brivitor.sdk.user.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.WebLauncher;
import com.brivitor.sdk.basic.data.http.OkHttpInitializer;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.biz.login.a.OneLoginPresenter2;
import com.brivitor.sdk.user.biz.login.account_list.AccountListPresenter;
import com.brivitor.sdk.user.biz.login.authorization.AuthorizationPresenter;
import com.brivitor.sdk.user.biz.login.sync.SyncLoginPresenter;
import com.brivitor.sdk.user.biz.login.check_login.CheckLoginPresenter;
import com.brivitor.sdk.user.biz.login.login_image_captcha.LoginImageCaptchaPresenter;
import com.brivitor.sdk.user.biz.login.login_third_party_account.LoginThirdPartyPresenter;
import com.brivitor.sdk.user.biz.login.login_third_party_account.red_finger.LoginRedCallback;
import com.brivitor.sdk.user.biz.login.new_machine_login.NewMachineLoginPresenter;
import com.brivitor.sdk.user.util.DigitsChecker;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LoginActivity extends BaseMvpActivity2 implements View.OnClickListener {
    public static final String LOGIN_AUTHORIZATION_CALLBACK = "key_authorization_callback";
    /**
     * Request codes for child screens. register uses REQUEST_CODE_REGISTER (1) and resetPassword
     * uses REQUEST_CODE_RESTORE_PASSWORD (2), so the results of those two screens can be told
     * apart.
     */
    public static final int REQUEST_CODE_ONE_LOGIN = 3;
    public static final int REQUEST_CODE_REGISTER = 1;
    public static final int REQUEST_CODE_RESTORE_PASSWORD = 2;
    public static final int REQUEST_CODE_SYN_LOGIN = 4;
    /**
     * 通用加载中
     */
    public View mAllPagerClick;
    public LinearLayout mOther;
    public ImageView mWeixin;
    public ImageView mQq;
    public ImageView mBriviTor;
    public LinearLayout mLayoutAll;
    public AutoCompleteTextView mUsernameText;
    public ImageView mArrowButton;
    public ImageView mDeleteName;
    public ImageView mDeletePwd;
    public AutoCompleteTextView mPasswordText;
    public ImageView mPasswordVisible;
    public FrameLayout mLoginLayout;
    public LinearLayout mLayoutContent;
    public RelativeLayout mLayoutTop;
    public TextView mForgetPasswordButton;
    /**
     * 登录按钮 注册
     */
    public TextView mLogin;
    public TextView mTvRegister;
    public ImageView mIvLoading;
    /**
     * Loaded once in onBeforePresentersCreate with a linear interpolator, so the loading image
     * turns at an even speed. startProgress starts it and stopProgress clears it.
     */
    private Animation mLoadingAnimation;

    public CheckBox mCbAgreement;
    public TextView mTvAgreement;

    /**
     * All eight presenters are created when the fields are initialised, before
     * onBeforePresentersCreate runs. That order lets resetLoginState call mAccountListPresenter
     * there without a null check.
     */
    private AccountListPresenter mAccountListPresenter = new AccountListPresenter();
    private CheckLoginPresenter mCheckLoginPresenter = new CheckLoginPresenter();
    private LoginThirdPartyPresenter mThirdPartyPresenter = new LoginThirdPartyPresenter();
    private LoginImageCaptchaPresenter mImageCaptchaPresenter = new LoginImageCaptchaPresenter();
    private NewMachineLoginPresenter mNewMachineLoginPresenter = new NewMachineLoginPresenter();
    private AuthorizationPresenter mAuthorizationPresenter = new AuthorizationPresenter();
    /**
     * Its mHostActivity serves as the context and launcher in register and resetPassword. Those
     * methods cast it to LoginActivity, so it must hold this activity by the time either is
     * called.
     */
    private OneLoginPresenter2 mNavigator = new OneLoginPresenter2();
    private SyncLoginPresenter mLoginPageHelper = new SyncLoginPresenter();

    /**
     * 获取启动intent
     *
     * @param context 上下文
     */
    public static Intent getStartIntent(Context context) {
        // Attaches an empty Bundle, so the started activity receives no login parameters from this
        // helper.
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public final List<? extends BaseActBizPresenter> getLifeCyclePresenters() {
        // Builds a new list on each call, but always with the same eight presenter instances held
        // in the fields above.
        return Arrays.asList(
                mAccountListPresenter,
                mCheckLoginPresenter,
                mThirdPartyPresenter,
                mImageCaptchaPresenter,
                mNewMachineLoginPresenter,
                mNavigator,
                mAuthorizationPresenter,
                mLoginPageHelper
        );
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_activity_login;
    }

    @Override
    public void startLoad() {

    }

    @Override
    public void endLoad() {
        // Hides the page-wide loading overlay. If the new-device verification page exists, its own
        // submit spinner is stopped too, so neither is left spinning when a request ends.
        stopProgress();
        if (mNewMachineLoginPresenter.loginVerifyPage != null) {
            mNewMachineLoginPresenter.loginVerifyPage.stopSubmitProgress();
        }
    }

    @Override
    public final void onBeforePresentersCreate(Bundle savedInstanceState) {
        super.onBeforePresentersCreate(savedInstanceState);
        // Runs before any view is looked up. The account-list presenter deletes its user data, so
        // each new login screen starts from a reset state.
        resetLoginState();
        // The device UUID is read from shared preferences. If it is empty, a random one is made
        // and saved, so later launches reuse the same value instead of creating a new one each
        // time.
        String uuid = (String) SpStore.get(SingletonHolder.APPLICATION, "uuid_code", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpStore.put(SingletonHolder.APPLICATION, "uuid_code", uuid);
        }
        // The same UUID goes into both the POST and GET query parameters held by the HTTP
        // initializer, so either request type sends it.
        OkHttpInitializer.addPostQueryParam2("uuid", uuid);
        OkHttpInitializer.addGetQueryParam2("uuid", uuid);

        mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.basic_anim_repeat_circle);
        // 使用ImageView显示动画
        mLoadingAnimation.setInterpolator(new LinearInterpolator());//匀速

        mWeixin = findViewById(R.id.weixin);
        mQq = findViewById(R.id.qq);
        mBriviTor = findViewById(R.id.iv_red_finger);
        mOther = findViewById(R.id.other);
        mUsernameText = findViewById(R.id.username);
        mDeleteName = findViewById(R.id.delete_name);
        mArrowButton = findViewById(R.id.arrow);
        mPasswordText = findViewById(R.id.password);
        mDeletePwd = findViewById(R.id.delete_pwd);
        mPasswordVisible = findViewById(R.id.password_is_visible);
        mLoginLayout = findViewById(R.id.login_layout);
        mLogin = findViewById(R.id.login);
        mForgetPasswordButton = findViewById(R.id.forget_password);
        mLayoutContent = findViewById(R.id.content);
        mLayoutTop = findViewById(R.id.top);
        mTvRegister = findViewById(R.id.register);
        mIvLoading = findViewById(R.id.iv_loading);
        mLayoutAll = findViewById(R.id.fragment_login);
        mAllPagerClick = findViewById(R.id.all_pager_click);
        mCbAgreement = findViewById(R.id.cb_agreement);
        mTvAgreement = findViewById(R.id.tv_agreement);
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps. A transparent
        // highlight stops the tapped text from flashing a background colour.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAgreement.setHighlightColor(Color.TRANSPARENT);

        // The string is 22 characters long. The span ranges below are character indices into it,
        // so any change to the wording must update every index.
        String agreement = "请阅读并同意《示例云用户协议》和《隐私政策》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreement);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A quick second tap is ignored, so a double tap opens the page only once.
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                StatReporter.reportStat("click_login_user_agreement", null);
                String url = "https://www.vendor.example/termofservice/professionaldeal.htm";
                WebLauncher.openUrl(LoginActivity.this, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the accent colour with no underline and no shadow, so it
                // looks like coloured text and not a default link.
                ds.setColor(getResources().getColor(R.color.basic_color_f96d6f));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Indices 6 to 15 cover the first bracketed title, brackets included.
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end join the span.
        spannableString.setSpan(clickableSpan, 6, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                StatReporter.reportStat("click_login_private_policy", null);
                String url = "https://www.vendor.example/termofservice/professionalysxy.htm";
                WebLauncher.openUrl(LoginActivity.this, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.basic_color_f96d6f));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        // Indices 16 to 22 cover the second bracketed title through the end of the 22-character
        // string.
        spannableString.setSpan(clickableSpan1, 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // This span and the next do nothing on click. They only set the hint colour with no
        // underline on the text they cover.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.user_login_username_hint_text));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Index 15 to 16 is the single joining character between the two titles, so it gets the
        // hint colour instead of the link colour.
        spannableString.setSpan(clickableSpan2, 15, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.user_login_username_hint_text));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        spannableString.setSpan(clickableSpan3, 22, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvAgreement.setText(spannableString);

        mWeixin.setOnClickListener(this);
        mQq.setOnClickListener(this);
        mBriviTor.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mDeleteName.setOnClickListener(this);
        mArrowButton.setOnClickListener(this);
        mDeletePwd.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPasswordButton.setOnClickListener(this);
        mAllPagerClick.setOnClickListener(this);

        StatReporter.reportStat("loginFragment", null);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then the soft keyboard is hidden and the saved
        // login state is reset, as on creation.
        super.onBackPressed();
        InputMethodUtil.hideActivitySoftInput(this);
        resetLoginState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 新机器登录校验页显示时，返回键先关闭校验页
            boolean isSmsVerifyPageShowing = mNewMachineLoginPresenter.loginVerifyPage != null
                    && mNewMachineLoginPresenter.loginVerifyPage.shown;
            if (isSmsVerifyPageShowing) {
                if (mNewMachineLoginPresenter.loginVerifyPage != null) {
                    mNewMachineLoginPresenter.loginVerifyPage.closeLoginVerifyPageWithAnim();
                }
                // Returning true consumes the back key, so onBackPressed does not run and the
                // activity stays open while the page closes.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProgress();
    }

    @Override
    public void onClick(View v) {
        // One fast-click guard covers every listener wired in onBeforePresentersCreate, so a
        // double tap never starts two logins or two screens.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.weixin) {
            // The three third-party buttons each require the agreement checkbox to be ticked. If
            // it is not, a toast is shown and nothing else happens. A null checkbox skips this
            // check.
            if (mCbAgreement != null && !mCbAgreement.isChecked()) {
                ToastHelper.show(getResources().getString(R.string.user_must_fill_in_agreement));
                return;
            }
            mThirdPartyPresenter.wxLogin();

        } else if (i == R.id.qq) {
            if (mCbAgreement != null && !mCbAgreement.isChecked()) {
                ToastHelper.show(getResources().getString(R.string.user_must_fill_in_agreement));
                return;
            }
            mThirdPartyPresenter.qqLogin();

        } else if (i == R.id.iv_red_finger) {
            if (mCbAgreement != null && !mCbAgreement.isChecked()) {
                ToastHelper.show(getResources().getString(R.string.user_must_fill_in_agreement));
                return;
            }
            // isThirdLoginClicked blocks a second launch while an authorization is pending. It
            // becomes true only if the client activity was started, so when the client is missing
            // the flag stays false and the user can tap again.
            if (!mThirdPartyPresenter.isThirdLoginClicked) {
                StatReporter.reportStat("click_red_finger", null);
                LoginRedCallback redCallback = mThirdPartyPresenter.redCallback;
                Intent intent = new Intent("com.brivitor.app.thridpartylogin");
                intent.setComponent(new ComponentName("com.brivitor.app",
                        "com.brivitor.user.activity.LoginAuthorizationActivity"));
                // queryIntentActivities checks whether any installed activity can handle the
                // explicit component. A size of 0 means the client app is not installed.
                int size = redCallback.loginActivity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
                // 客户端已安装时跳转授权页，否则提示未安装
                boolean started = true;
                if (size > 0) {
                    intent.putExtra("clientId", AppBuildConfig.CLIENT_ID);
                    intent.putExtra("fromPkg", AppBuildConfig.APPLICATION_ID);
                    // The launch goes through the host held by the presenter's callback, so the
                    // result comes back to that activity with request code 19418.
                    redCallback.loginActivity.startActivityForResult(intent, 19418);
                } else {
                    ToastHelper.show("未安装示例云客户端");
                    started = false;
                }
                mThirdPartyPresenter.isThirdLoginClicked = started;
            }

        } else if (i == R.id.register) {
            StatReporter.reportStat("click_login_register", null);
            // An empty username fails the digits check, so register takes its branch without a
            // prefilled username.
            register("");

        } else if (i == R.id.delete_name) {
            mAccountListPresenter.clearUsername();

        } else if (i == R.id.arrow) {
            // The dropdown is refreshed only when there is at least one saved account and the hint
            // adapter exists. An empty or null list leaves the arrow with no effect.
            if (mAccountListPresenter.savedUsers != null && mAccountListPresenter.savedUsers.size() > 0
                    && mAccountListPresenter.mUserHintAdapter != null) {
                mAccountListPresenter.mUserHintAdapter.updateData();
            }

        } else if (i == R.id.delete_pwd) {
            mAccountListPresenter.clearPassword();

        } else if (i == R.id.password_is_visible) {
            mAccountListPresenter.switchPasswordVisible();

        } else if (i == R.id.login) {
            // The check-login presenter reads the inputs itself. stopProgress sets its canLogin
            // flag back to true after each request.
            mCheckLoginPresenter.login();

        } else if (i == R.id.forget_password) {
            StatReporter.reportStat("click_login_reset_pwd", null);
            resetPassword("");

        }
    }

    public void startProgress() {
        // Both progress methods return early when views are not bound yet, such as when endLoad or
        // onDestroy runs before the layout lookups.
        if (mIvLoading == null) {
            return;
        }
        // The full-page click view is shown together with the spinner. It has a click listener, so
        // while loading it receives taps made over the area it covers.
        mAllPagerClick.setVisibility(View.VISIBLE);
        mIvLoading.setEnabled(true);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.startAnimation(mLoadingAnimation);
    }

    public void stopProgress() {
        if (mIvLoading == null) {
            return;
        }
        // Sets canLogin back to true whenever loading stops, so after a failure the next login tap
        // can go through.
        mCheckLoginPresenter.canLogin = true;
        mAllPagerClick.setVisibility(View.GONE);
        mIvLoading.setEnabled(false);
        mIvLoading.setVisibility(View.GONE);
        mIvLoading.clearAnimation();
    }

    /**
     * 重置登录状态
     */
    private void resetLoginState() {
        // Only the account-list presenter's data is cleared here. Flags in the other presenters,
        // such as isThirdLoginClicked, are left unchanged.
        Rlog.d("deviceFragment", "LoginActivity resetLoginState");
        mAccountListPresenter.deleteUserData();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 功能页面跳转
    ///////////////////////////////////////////////////////////////////////////
    // 跳转注册页
    public void register(String userName) {
        ((LoginActivity) mNavigator.mHostActivity).unRegisterWxCallback();
        // A username that passes the digits check is passed to the register screen prefilled. Any
        // other value, including the empty string used by the register button, opens the screen
        // empty.
        Intent intent = DigitsChecker.isDigits(userName)
                ? RegisterActivity.getStartIntent(mNavigator.mHostActivity, userName, "isFromLogin")
                : RegisterActivity.getStartIntent(mNavigator.mHostActivity, "isFromLogin");
        ((LoginActivity) mNavigator.mHostActivity).launchActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    // 跳转找回密码页
    public void resetPassword(String userName) {
        // Follows the same rule as register. A username that passes the digits check is passed
        // through, otherwise the restore-password screen opens empty. Its result uses request code
        // 2.
        Intent intent = DigitsChecker.isDigits(userName)
                ? RestorePasswordActivity.getStartIntent(mNavigator.mHostActivity, userName)
                : RestorePasswordActivity.getStartIntent(mNavigator.mHostActivity);
        ((LoginActivity) mNavigator.mHostActivity).launchActivityForResult(intent, REQUEST_CODE_RESTORE_PASSWORD);
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //                              Presenter 相关方法
    ////////////////////////////////////////////////////////////////////////////////////////
    public void unRegisterWxCallback() {
        mThirdPartyPresenter.unRegisterWxCallback();
    }

    public void showValidCodeDialog(String username, String password, String type) {
        // 弹窗已显示时只刷新图片验证码，否则重新获取
        if (mImageCaptchaPresenter.mCommValidCodeDialog != null
                && mImageCaptchaPresenter.mCommValidCodeDialog.getDialog().isShowing()) {
            mImageCaptchaPresenter.mCommValidCodeDialog.setImageCode();
            mImageCaptchaPresenter.mCommValidCodeDialog.verifyError();
            mImageCaptchaPresenter.mCommValidCodeDialog.emptyImageCode();
            mImageCaptchaPresenter.mCommValidCodeDialog.showSoftInput();
            return;
        }
        mImageCaptchaPresenter.getImageCaptcha(username, password, type);
    }

    public void dismissValidCodeDialog() {
        if (mImageCaptchaPresenter.mCommValidCodeDialog != null
                && mImageCaptchaPresenter.mCommValidCodeDialog.getDialog() != null
                && mImageCaptchaPresenter.mCommValidCodeDialog.getDialog().isShowing()) {
            mImageCaptchaPresenter.mCommValidCodeDialog.dismiss();
        }
        // Unlike dismissGeetestDialog below, this dismisses the Geetest dialog whenever the helper
        // exists, whether or not isGT3GeeTest is set.
        if (mImageCaptchaPresenter.mGt3GeetestUtils != null) {
            mImageCaptchaPresenter.mGt3GeetestUtils.dismissGeetestDialog();
        }
    }

    public void dismissGeetestDialog() {
        // Acts only when the Geetest mode flag is set and its helper exists. Otherwise nothing
        // happens.
        if (mImageCaptchaPresenter.mGt3GeetestUtils != null && mImageCaptchaPresenter.isGT3GeeTest) {
            mImageCaptchaPresenter.mGt3GeetestUtils.dismissGeetestDialog();
        }
    }

    public void checkGT3GeeTestAndShowSuccessDialog() {
        // The success dialog appears only in Geetest mode with a helper present. With the plain
        // image captcha, this call does nothing.
        if (mImageCaptchaPresenter.isGT3GeeTest && mImageCaptchaPresenter.mGt3GeetestUtils != null) {
            mImageCaptchaPresenter.mGt3GeetestUtils.showSuccessDialog();
        }
    }

    public void recordLoginUserData(int loginType, String username, String password) {
        mAccountListPresenter.recordLoginUserData(loginType, username, password);
    }

    public void verifyCodeStyle(String username, String verifyCodeStyle) {
        mImageCaptchaPresenter.verifyCodeStyle(username, verifyCodeStyle);
    }

    public void openNewMachineVerify(CheckLoginRequestBean loginRequestBean, String tipStr, String validCode) {
        // Only the tip text and valid code reach the presenter. The request bean argument is not
        // forwarded.
        mNewMachineLoginPresenter.openNewMachineVerify(tipStr, validCode);
    }

    public void smsVerifyCodeLoginError(String msg) {
        mNewMachineLoginPresenter.smsVerifyCodeLoginError(msg);
    }

    public void checkLogin(CheckLoginRequestBean checkLoginRequestBean) {
        mCheckLoginPresenter.checkLogin(checkLoginRequestBean);
    }

    public void authCode(String authCode) {
        mCheckLoginPresenter.authCode(authCode);
    }

    public void setLoginUserNameRequestBean(CheckLoginRequestBean checkLoginRequestBean) {
        // Stores the request on the check-login presenter's field so that presenter can read it
        // later. Nothing else is done here.
        mCheckLoginPresenter.loginUserNameRequestBean = checkLoginRequestBean;
    }

    public void setCanLogin(boolean canLogin) {
        mCheckLoginPresenter.canLogin = canLogin;
    }

    public String getUsername() {
        // Returns the username held by the check-login presenter, not the current text of the
        // username field.
        return mCheckLoginPresenter.username;
    }

    public void startAuthorization(LoginBean loginBean, int resultCode, String username, String password) {
        mAuthorizationPresenter.startAuthorization(loginBean, resultCode, username, password);
    }

    public void setResultCode(int resultCode, int requestCode, String message) {
        mAuthorizationPresenter.setResultCode(resultCode, requestCode, message);
    }

    public void setLoginSuccess(boolean loginSuccess) {
        // Writes straight to the authorization presenter's isLoginSuccess field, which that
        // presenter reads itself.
        mAuthorizationPresenter.isLoginSuccess = loginSuccess;
    }

    public void startBriviTorLogin(String token) {
        // Passes the token to the authorization presenter, which runs the rest of the third-party
        // login.
        mAuthorizationPresenter.startBriviTorLogin(token);
    }
}

/*
 * Sets a password for a mobile number passed in by the launching Intent, creates the account
 * through the sign-up presenter, and then hands control to login and authorization. Views are
 * bound in onBeforePresentersCreate, and onCreate builds the loading overlay from the views bound
 * there. A text watcher enables the submit button only for passwords of at least 8 trimmed
 * characters. The presenters reach back into the activity through its public methods (starLoad,
 * successLoad, performLogin, startAuthorization, finishLogin). The fields mobile and newPassword
 * are shared by all of those steps. The flow ends in finishLogin, which returns RESULT_OK and
 * reports the outcome in the "loginSuccess" extra.
 */
package com.brivitor.sdk.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.uiutil.LoadingUtils;
import com.brivitor.sdk.libcommon.uiutil.widget.AVLoadingIndicatorView;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.biz.set_password.authorization.AuthorizationPresenter2;
import com.brivitor.sdk.user.biz.set_password.authorization.SetPasswordAuthCallback;
import com.brivitor.sdk.user.biz.set_password.checklogin.CheckLoginPresenter2;
import com.brivitor.sdk.user.biz.set_password.sign_up.OneLoginSignUpPresenter;
import com.brivitor.sdk.user.biz.set_password.sign_up.SignUpModel;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

import java.util.Arrays;
import java.util.List;

public class SetPasswordActivity extends BaseMvpActivity2 implements View.OnClickListener {

    AutoCompleteTextView passwordInput;
    ImageView mDeletePwd;
    ImageView mPasswordVisible;
    Button changePasswordButton;
    public String mobile;
    /**
     * Captured from the input at submit time and reused later by performLogin and
     * startAuthorization, so a submit must happen before either of them runs.
     */
    public String newPassword;
    private String mobileCode;

    /**
     * Stays null until onCreate runs; starLoad and successLoad check for null, so calls made
     * before then do nothing.
     */
    public LoadingUtils loadingUtils;
    RelativeLayout mLoadLayout;
    AVLoadingIndicatorView mLoadGifView;
    TextView mLoadTv;

    private OneLoginSignUpPresenter oneLoginSignUpPresenter =new OneLoginSignUpPresenter();
    public CheckLoginPresenter2 mCheckLoginPresenter = new CheckLoginPresenter2();
    public AuthorizationPresenter2 mAuthorizationPresenter = new AuthorizationPresenter2();

    /**
     * Returns the same three instances that onClick, performLogin and startAuthorization use
     * directly, so the base activity and this class work on shared presenter state.
     */
    @Override
    public final List<? extends BaseActBizPresenter> getLifeCyclePresenters() {
        return Arrays.asList(oneLoginSignUpPresenter,mCheckLoginPresenter,mAuthorizationPresenter);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_activity_set_password;
    }

    @Override
    public final void onBeforePresentersCreate(Bundle savedInstanceState) {
        super.onBeforePresentersCreate(savedInstanceState);
        passwordInput = findViewById(R.id.password);
        mDeletePwd = findViewById(R.id.delete_pwd);
        mPasswordVisible = findViewById(R.id.password_is_visible);
        changePasswordButton = findViewById(R.id.change_password);
        mLoadGifView = findViewById(R.id.load_gif_view);
        mLoadTv = findViewById(R.id.text_hint);
        mLoadLayout = findViewById(R.id.load_layout);

        changePasswordButton.setOnClickListener(this);
        mDeletePwd.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Runs after every edit. Both icons are hidden when the field is empty and shown
            // otherwise. The submit button is then enabled or greyed out separately from the
            // icons.
            @Override
            public void afterTextChanged(Editable editable) {
                if (passwordInput != null) {
                    if (passwordInput.getText().toString().length() == 0) {
                        mPasswordVisible.setVisibility(View.GONE);
                    } else {
                        mPasswordVisible.setVisibility(View.VISIBLE);
                    }
                    if (mDeletePwd != null) {
                        if (passwordInput.getText().toString().length() > 0) {
                            mDeletePwd.setVisibility(View.VISIBLE);
                        } else {
                            mDeletePwd.setVisibility(View.GONE);
                        }
                    }
                }
                // Only the trimmed length counts here, so "  1234567  " trims to 7 characters and
                // keeps the button disabled even though the raw text has 11.
                if (passwordInput.getText().toString().trim().length() >= 8) {
                    changePasswordButton.setEnabled(true);
                    changePasswordButton.setBackgroundResource(R.drawable.user_bg_fillet_red_4);
                } else {
                    changePasswordButton.setEnabled(false);
                    changePasswordButton.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an Intent, mobile and mobileCode stay null and are passed to sign-up as they
        // are.
        if (getIntent()!=null) {
            mobile = getIntent().getStringExtra("mobile");
            mobileCode = getIntent().getStringExtra("mobileCode");
        }

        // Binds the overlay to the layout, hint text and spinner found in
        // onBeforePresentersCreate. onSuccess is left empty, so a completed load triggers no extra
        // action.
        loadingUtils = new LoadingUtils(mLoadLayout, null, mLoadTv, mLoadGifView, "") {
            @Override
            public final void onSuccess() {

            }
        };

    }

    @Override
    public void onClick(View view) {
        // Drops taps that ClickUtil treats as too fast a repeat, so one press cannot start two
        // requests.
        if(ClickUtil.isFastDoubleClick()) return;

        int id = view.getId();
        if (id == R.id.change_password) {
            // The untrimmed text is submitted, unlike the trimmed text used by the length check in
            // the watcher.
            newPassword = passwordInput.getText().toString();
            if ("".equals(newPassword)) {
                // Strings and the loading call go through the presenter's mHostActivity cast to
                // this class, so that presenter must be hosted by a SetPasswordActivity.
                ToastHelper.show(((SetPasswordActivity) oneLoginSignUpPresenter.mHostActivity).getResources()
                        .getString(R.string.user_must_fill_in_password));
                return;
            }
            // A password rejected by StringHelper.checkPassWordNO shows its own toast and stops
            // before any request is made.
            if (!StringHelper.checkPassWordNO(newPassword)) {
                ToastHelper.show(((SetPasswordActivity) oneLoginSignUpPresenter.mHostActivity).getResources()
                        .getString(R.string.user_check_password_number));
                return;
            }
            // canChange blocks a second sign-up while one is running
            if (oneLoginSignUpPresenter.canChange) {
                // The flag is cleared before the request is sent, so later taps are ignored until
                // canChange is set true again.
                oneLoginSignUpPresenter.canChange = false;
                ((SetPasswordActivity) oneLoginSignUpPresenter.mHostActivity).starLoad("\u6ce8\u518c\u4e2d");
                ((SignUpModel) oneLoginSignUpPresenter.mModel).oneLoginSignUp(mobile, mobileCode, newPassword, "2");
            }
        } else if (id == R.id.delete_pwd) {
            // setText("") fires afterTextChanged with empty text, which hides both icons again
            // right after this branch shows the visibility icon.
            AutoCompleteTextView pwdInput = passwordInput;
            ImageView pwdVisible = mPasswordVisible;
            if (pwdInput != null && pwdVisible != null) {
                pwdVisible.setVisibility(View.VISIBLE);
                pwdInput.setText("");
            }
        } else if (id == R.id.password_is_visible) {
            AutoCompleteTextView passwordInput = this.passwordInput;
            ImageView mPasswordVisible = this.mPasswordVisible;
            if (passwordInput != null && mPasswordVisible != null) {
                // Only the exact value set in the else branch counts as visible. Any other input
                // type, including the one from the layout, switches to visible on the first tap.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordVisible.setImageResource(R.drawable.user_icon_password_gone);
                    // Changing the input type moves the cursor, so it is put back at the end of
                    // the text.
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordVisible.setImageResource(R.drawable.user_icon_password_visible);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }
        } else if (id == R.id.btn_close) {
            // The keyboard is hidden before finish so it does not stay open over the previous
            // screen.
            InputMethodUtil.hideActivitySoftInput(this);
            finish();
        }
    }

    public final void starLoad(String message) {
        if (loadingUtils != null) {
            loadingUtils.starLoad(message);
        }
    }

    public final void successLoad() {
        if (loadingUtils != null) {
            loadingUtils.successLoad();
        }
    }

    /**
     * When offline, the loading overlay is stopped and the screen finishes with loginSuccess
     * false. Otherwise it logs in with the stored mobile and newPassword.
     */
    public final void performLogin(){
        if (!AbstractNetworkHelper.isConnected(this)) {
            loadingUtils.successLoad();
            finishLogin(false);
            return;
        }
        mCheckLoginPresenter.login(mobile,newPassword);
    }

    /**
     * RESULT_OK is returned for both success and failure, so the caller must read the
     * "loginSuccess" boolean to tell them apart.
     */
    public final void finishLogin(boolean success) {
        InputMethodUtil.hideActivitySoftInput(this);
        Intent intent = new Intent();
        intent.putExtra("loginSuccess", success);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The callback receives the authorization presenter, the login result, and the same mobile and
     * password that were used for sign-up.
     */
    public final void startAuthorization(LoginBean loginBean) {
        AuthorizationHelper.startAuthorization(
                loginBean, new SetPasswordAuthCallback(mAuthorizationPresenter,loginBean,mobile,newPassword));
    }

}

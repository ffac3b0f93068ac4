/*
 * Handles the registration page's view-level behaviour. On creation it paints the toolbar white
 * and builds a LoadingUtils over the host's loading views. It also reports a "RegisterActivity"
 * stat carrying device metrics and SIM operator info. The host then calls starLoad and endLoad
 * around long work, onRegisterBack when the user goes back, and the click handlers to toggle
 * password visibility and clear the fields. Every method here reads or writes views owned by the
 * host activity.
 */
package com.brivitor.sdk.user.biz.register;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.dialog.NewCommonDialog;
import com.brivitor.sdk.basic.helper.UMeng_Util;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libcommon.uiutil.LoadingUtils;
import com.brivitor.sdk.user.activity.RegisterActivity;

/**
 * 注册界面业务处理
 */
public final class RegisterViewPresenter extends
        BaseActBizPresenter<RegisterActivity, BaseActBizModel> {
    /**
     * Set in onCreate; starLoad and endLoad check it for null, so calling them before onCreate
     * does nothing.
     */
    public LoadingUtils loadingUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mToolbar = mHostActivity.findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(mHostActivity.getResources().getColor(R.color.basic_white));

        loadingUtils = new LoadingUtils(mHostActivity.mLoadLayout, null
                , mHostActivity.mLoadTv, mHostActivity.mLoadGifView, "") {
            @Override
            public void onSuccess() {

            }
        };

        String metrics = UMeng_Util.getMetrics(mHostActivity);
        String phoneSimOperator = PhoneMessageUtil.getPhoneSimOperator(mHostActivity);
        // The stat payload is a JSON object with the keys "metrics" and "simOperatorInfo".
        StatReporter.reportStat("RegisterActivity",
                new JSONObject().fluentPut("metrics", metrics).fluentPut("simOperatorInfo", phoneSimOperator));

    }

    public void starLoad(String hint) {
        if (loadingUtils != null) {
            loadingUtils.starLoad(hint);
        }
    }

    public void endLoad() {
        if (loadingUtils != null) {
            // Ends the loading state through successLoad, whose onSuccess override above adds no
            // extra work.
            loadingUtils.successLoad();
        }
    }

    /**
     * Returns whether the caller should go on with the back action. On the verification step it
     * opens a confirm dialog and returns false, so the page stays open; the dialog's cancel
     * listener is what leaves the page. On any other step it returns true, and first logs out
     * through spFetcher unless the intent extra isFromLoginNewUser is true.
     */
    public boolean onRegisterBack() {
        // The soft keyboard is hidden on both paths, before the dialog opens or the page is left.
        InputMethodUtil.hideActivitySoftInput(mHostActivity);
        boolean isCheckCode = mHostActivity.mLayoutVerfication != null && mHostActivity.mLayoutVerfication.getVisibility() == View.VISIBLE;
        if (isCheckCode) {
            final NewCommonDialog mCommonDialog = new NewCommonDialog();
            mCommonDialog.isContentCenter(true);
            mCommonDialog.setonCancelClickedListener(this::leaveRegisterPage);
            if (!mCommonDialog.isVisible()) {
                // The title and message come from string resources; the two button labels are 继续注册
                // (continue registering) and 返回 (back).
                mHostActivity.openDialog(mCommonDialog,
                        mCommonDialog.getArgumentsBundle(mHostActivity.getResources().
                                        getString(R.string.user_prompt_title),
                                mHostActivity.getResources().getString(R.string.user_prompt_register_back),
                                "继续注册", "返回"));
            }
            return false;
        } else {
            if (!mHostActivity.getIntent().getBooleanExtra("isFromLoginNewUser", false)) {
                DataManager.instance().spFetcher.logout();
            }
            return true;
        }
    }


    /**
     * 跳出此次注册流程
     */
    private void leaveRegisterPage() {
        // Passes false to the host's registerPage; this is the only action the back dialog's
        // cancel listener runs.
        mHostActivity.registerPage(false);
    }


    /**
     * 密码可视
     */
    public void clickPasswordVisible() {
        // Only an input type exactly equal to TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as
        // visible; it becomes masked text with the "gone" icon. Any other type, the masked one
        // included, becomes visible with the "visible" icon.
        if (mHostActivity.mPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mHostActivity.mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mHostActivity.mPasswordIsVisible.setImageResource(R.drawable.user_icon_password_gone);
        } else {
            mHostActivity.mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mHostActivity.mPasswordIsVisible.setImageResource(R.drawable.user_icon_password_visible);
        }
        // Puts the cursor back at the end of the text after the input type change.
        mHostActivity.mPassword.setSelection(mHostActivity.mPassword.length());
    }

    /**
     * 清除用户名
     */
    public void clickDeleteName() {
        // Focus and the cursor move to the name field before it is cleared.
        mHostActivity.mAtUserName.requestFocus();
        mHostActivity.mAtUserName.setSelection(mHostActivity.mAtUserName.length());
        mHostActivity.mAtUserName.setText("");
        // The password visibility icon is hidden only when the password field is empty as well.
        if (mHostActivity.mPassword.length() == 0) {
            mHostActivity.mPasswordIsVisible.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 清除密码
     */
    public void clickDeletePwd() {
        // Clearing the password shows the visibility icon instead of hiding it.
        mHostActivity.mPasswordIsVisible.setVisibility(View.VISIBLE);
        mHostActivity.mPassword.setText("");
    }
}

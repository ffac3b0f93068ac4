/*
 * Serves the authorization step of RegisterActivity: it supplies AuthorizeModel as its model, and
 * its two failure methods show the same login-failure toast and then return the entered
 * credentials to the caller through setResultOKAndFinishActivity.
 */
package com.brivitor.sdk.user.biz.register.auth;

import android.content.Intent;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;

public final class AuthorizePresenter extends BaseActBizPresenter {

    @Override
    public final BaseActBizModel getBizModel() {
        return new AuthorizeModel();
    }

    /**
     * Does nothing once the host activity is no longer alive; otherwise returns user name and
     * password as extras with result code -1 (Activity.RESULT_OK) and finishes. The
     * is_login_success_after_register flag is added only when bool is true, and both callers here
     * pass false, so the caller sees OK without the flag.
     */
    public final void setResultOKAndFinishActivity(boolean bool) {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("username", ((RegisterActivity) mHostActivity).getUserName());
        intent.putExtra("password", ((RegisterActivity) mHostActivity).getPassWord());
        if (bool) {
            intent.putExtra("is_login_success_after_register", true);
        }
        ((RegisterActivity) mHostActivity).setResult(-1, intent);
        ((RegisterActivity) mHostActivity).finish();
    }

    public final void showLoginFailure() {
        ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_login_fail));
        setResultOKAndFinishActivity(false);
    }

    public final void showLoginFailureOnCheck() {
        ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_login_fail));
        setResultOKAndFinishActivity(false);
    }
}

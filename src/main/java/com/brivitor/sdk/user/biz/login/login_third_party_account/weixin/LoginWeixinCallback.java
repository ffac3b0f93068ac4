/*
 * Receives the authlogin broadcast carrying a WeChat authorization code and, if a WeChat request
 * was just sent, builds a third type 1 login request for the activity's checkLogin.
 */
package com.brivitor.sdk.user.biz.login.login_third_party_account.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;

public class LoginWeixinCallback extends BroadcastReceiver {
    private LoginActivity loginActivity;
    /**
     * Set by the presenter after the WeChat request is sent. onReceive ignores broadcasts while it
     * is false and clears it after handling one, so each request yields at most one login.
     */
    public boolean isEnteredWx = false;

    public LoginWeixinCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public final void setEnteredWx(boolean isEnteredWx) {
        this.isEnteredWx = isEnteredWx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!isEnteredWx)
            return;

        if (!LifeCycleChecker.isActivitySurvival(loginActivity))
            return;

        String code = intent.getStringExtra("weixin_code");
        // Any code other than the string -1 starts a login, including null when the extra is
        // absent; -1 only clears the flag.
        if (!TextUtils.equals(code, "-1")) {
            loginActivity.startProgress();
            CheckLoginRequestBean bean = new CheckLoginRequestBean();
            bean.setPadUnique(HttpConfig.CUID);
            bean.setWeixinCode(code);
            bean.setThirdType(1);
            bean.setIsAuto("0");
            bean.setFragmentActivity(loginActivity);
            loginActivity.checkLogin(bean);
        }
        isEnteredWx = false;
    }
}

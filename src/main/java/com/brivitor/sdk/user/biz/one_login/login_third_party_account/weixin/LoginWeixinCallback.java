/*
 * Receives the broadcast that carries the Weixin authorization code. It acts only while a Weixin
 * authorization is flagged as in progress and the login activity is alive, and it turns the code
 * into a third-party checkLogin request or ends the login as failed.
 */
package com.brivitor.sdk.user.biz.one_login.login_third_party_account.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;

public class LoginWeixinCallback extends BroadcastReceiver {

    public boolean isEnteredWx = false;// 是否有进入了微信授权

    private OneLoginLoadingActivity loginActivity;

    public LoginWeixinCallback(OneLoginLoadingActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public final void setEnteredWx(boolean b) {
        isEnteredWx = b;
    }

    public final boolean getEnteredWx() {
        return isEnteredWx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setEnteredWx(true) are ignored.
        if (!isEnteredWx) return;
        if (!LifeCycleChecker.isActivitySurvival(loginActivity)) return;
        String code = intent.getStringExtra("weixin_code");
        // The literal "-1" is treated as failure; any other code is sent on to checkLogin.
        if (!TextUtils.equals(code, "-1")) {
            CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
            requestBean.setPadUnique(HttpConfig.CUID);
            requestBean.setWeixinCode(code);
            requestBean.setThirdType(1);// wx
            requestBean.setIsAuto("0");
            requestBean.setFragmentActivity(loginActivity);
            loginActivity.checkLogin(requestBean);
        } else {
            loginActivity.loginComplete(false);
        }
        // Cleared after handling, so a repeated broadcast is ignored until the flag is set again.
        // The early returns above leave it set.
        isEnteredWx = false;
    }


}

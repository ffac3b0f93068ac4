/*
 * Handles the result of a QQ authorization. On success it reads the access token, openid and
 * expiry from the JSON result and stores them on the Tencent instance. It then sends openid and
 * token to the login activity's checkLogin as a third-party request and logs the SDK session out.
 * Error and cancel show a toast and end the login with loginComplete(false).
 */
package com.brivitor.sdk.user.biz.one_login.login_third_party_account.qq;

import android.text.TextUtils;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class QqLoginListener implements IUiListener {
    private OneLoginLoadingActivity loginActivity;
    private Tencent mTencent;

    public QqLoginListener(OneLoginLoadingActivity loginActivity, Tencent mTencent) {
        this.loginActivity = loginActivity;
        this.mTencent = mTencent;
    }

    @Override
    public final void onComplete(Object p1) {
        try {
            // getString throws JSONException when a key is missing. That case is only logged, so
            // the activity is never told that the login ended.
            String accessToken = ((JSONObject) p1).getString("access_token");
            String openId = ((JSONObject) p1).getString("openid");
            String expires = ((JSONObject) p1).getString("expires_in");
            // An empty value also returns without calling loginComplete, so the activity gets no
            // result in this case either.
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(expires)) {
                return;
            }
            if (mTencent != null) {
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expires);
            }
            CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
            requestBean.setPadUnique(HttpConfig.CUID);
            requestBean.setThirdType(2);// qq
            requestBean.setQqopenid(openId);
            requestBean.setQqTocken(accessToken);
            requestBean.setIsAuto("0");
            // checkLogin is skipped if the activity is no longer alive, but the Tencent logout
            // below still runs in both cases.
            if (LifeCycleChecker.isActivitySurvival(loginActivity)) {
                loginActivity.checkLogin(requestBean);
            }
            if (mTencent != null) {
                mTencent.logout(loginActivity);
            }

        } catch (JSONException je) {
            ConsoleLogger.printMessage(je.getMessage());
        }
    }

    @Override
    public final void onError(UiError p1) {
        ToastHelper.show("授权失败");
        loginActivity.loginComplete(false);
    }

    @Override
    public final void onCancel() {
        ToastHelper.show("授权取消");
        loginActivity.loginComplete(false);
    }

}

/*
 * Handles the QQ SDK's authorization result. On success it stores the token and openid on the
 * shared Tencent instance, builds a login request of third type 2 carrying them and passes it to
 * the activity's checkLogin, then logs QQ out. An error shows a toast, and a cancel does nothing.
 */
package com.brivitor.sdk.user.biz.login.login_third_party_account.qq;

import android.text.TextUtils;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class QqLoginCallback implements IUiListener {
    private LoginActivity loginActivity;
    private Tencent tencent;

    public QqLoginCallback(LoginActivity loginActivity, Tencent tencent) {
        this.loginActivity = loginActivity;
        this.tencent = tencent;
    }

    @Override
    public void onComplete(Object response) {
        Rlog.d("tsy_game", "BaseUiListener onComplete");
        // Results that arrive after the activity is gone are dropped.
        if (!LifeCycleChecker.isActivitySurvival(loginActivity))
            return;

        try {
            // The response is cast to JSONObject. A missing access_token, openid or expires_in key
            // throws JSONException, which is only logged, so no login starts.
            JSONObject jo = (JSONObject) response;
            String _accessToken = jo.getString("access_token");
            String openID = jo.getString("openid");
            String expires_in = jo.getString("expires_in");
            // All three values must be non-empty; otherwise the method ends silently without a
            // message.
            if (!TextUtils.isEmpty(_accessToken) && !TextUtils.isEmpty(openID) && !TextUtils.isEmpty(expires_in)) {
                if (tencent != null) {
                    tencent.setOpenId(openID);
                    tencent.setAccessToken(_accessToken, expires_in);
                }
                loginActivity.startProgress();
                CheckLoginRequestBean bean = new CheckLoginRequestBean();
                bean.setPadUnique(HttpConfig.CUID);
                bean.setThirdType(2);
                bean.setQqopenid(openID);
                bean.setQqTocken(_accessToken);
                bean.setIsAuto("0");
                bean.setFragmentActivity(loginActivity);
                loginActivity.checkLogin(bean);
                // Logging out after the request is handed off clears the session, so a later
                // qqLogin finds no valid session and opens authorization again.
                if (tencent != null)
                    tencent.logout(loginActivity);
            }
        } catch (JSONException e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    @Override
    public void onError(UiError error) {
        // Shows a fixed toast; the UiError details are not read.
        ToastHelper.show("授权失败");
    }

    @Override
    public void onCancel() {
    }
}

/*
 * Drives QQ and WeChat login, and the Baidu login manager, from the loading activity. onCreate
 * initializes the Baidu manager, creates the Tencent instance and logs out any earlier QQ session.
 * onStart registers a receiver for the "authlogin" action once. wxLogin sends a WeChat auth
 * request and sets isEnteredWx, so regaining window focus afterwards reports failure. qqLogin
 * starts QQ login with a listener that onActivityResult forwards results to, and
 * isThirdLoginClicked blocks repeat QQ taps until onResume clears it.
 */
package com.brivitor.sdk.user.biz.one_login.login_third_party_account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.ApkUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.biz.one_login.login_third_party_account.qq.QqLoginListener;
import com.brivitor.sdk.user.biz.one_login.login_third_party_account.weixin.LoginWeixinCallback;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;
import com.brivitor.sdk.user.helper.BaiduLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

public final class LoginThirdPartyPresenter extends BaseActBizPresenter<OneLoginLoadingActivity, BaseActBizModel> {

    public Tencent mTencent;
    /*微信回调*/
    public LoginWeixinCallback weixinCallback;

    /**
     * Stops onStart, which runs on each return to the foreground, from registering the receiver a
     * second time.
     */
    private boolean isReceiverRegistered = false;

    public QqLoginListener qqCallback;

    /**
     * Set when a QQ login starts and cleared in every onResume, so a second tap before the
     * activity resumes is ignored.
     */
    public boolean isThirdLoginClicked;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaiduLoginManager.InstanceHolder.getInstance().init(mHostActivity.getApplicationContext());
        //QQ登录
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", SingletonHolder.APPLICATION);
        Tencent.setIsPermissionGranted(true);
        // Logging out here makes isSessionValid false, which qqLogin needs before it will start a
        // login.
        mTencent.logout(SingletonHolder.APPLICATION);
    }

    @Override
    public void onStart() {
        super.onStart();
        //微信登录
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (!isReceiverRegistered) {
            weixinCallback = new LoginWeixinCallback(mHostActivity);
            IntentFilter intentFil = new IntentFilter();
            intentFil.addAction("authlogin");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only
            // broadcasts from this app reach it; older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SingletonHolder.APPLICATION.registerReceiver(weixinCallback, intentFil, Context.RECEIVER_NOT_EXPORTED);
            } else {
                SingletonHolder.APPLICATION.registerReceiver(weixinCallback, intentFil);
            }
            isReceiverRegistered = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isThirdLoginClicked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isReceiverRegistered = true;
        // The receiver is removed from the same application context it was registered on in
        // onStart, and both fields are reset.
        if (weixinCallback != null && isReceiverRegistered) {
            SingletonHolder.APPLICATION.unregisterReceiver(weixinCallback);
            weixinCallback = null;
            isReceiverRegistered = false;
        }
        // Dropping the listener stops onActivityResult from forwarding later results to QQ.
        qqCallback = null;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Rlog.d("OneLogin", "onWindowFocusChanged focus:" + hasFocus);
        Rlog.d("OneLogin", "onWindowFocusChanged isEnteredWx:" + weixinCallback.isEnteredWx);
        // Regaining focus while isEnteredWx is set ends the login as failed.
        if (hasFocus && weixinCallback.isEnteredWx) {
            mHostActivity.loginComplete(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the Baidu manager whatever its request code; it is
        // forwarded to QQ only while a QQ listener exists.
        BaiduLoginManager.InstanceHolder.getInstance().onActivityResult(requestCode, resultCode, data);
        /*执行qq登录回调*/
        if (qqCallback != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback);
        }
    }


    public void wxLogin() {
        // If the WeChat package is missing, no request is sent and the login is reported as
        // failed.
        if (ApkUtil.isApkInstalled(mHostActivity, "com.tencent.mm")) {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.state = "wx_login";
            // The "snsapi_userinfo" scope asks WeChat OAuth for user-info access, and the state
            // value is sent along with the request.
            req.scope = "snsapi_userinfo";
            try {
                // The WeChat API object must already be set on the global holder before this call.
                UserGlobalDataHolder.InstanceHolder.getInstance().wxapi.sendReq(req);
                if (weixinCallback != null) {
                    // isEnteredWx is only set once sendReq has returned without throwing.
                    weixinCallback.isEnteredWx = true;
                }
            } catch (SecurityException e) {
                // Code -1 marks a SecurityException and -2 any other exception; both end the login
                // as failed.
                ToastHelper.show("调起微信失败: -1");
                mHostActivity.loginComplete(false);
                ConsoleLogger.printMessage(e.getMessage());
            } catch (Exception e) {
                ToastHelper.show("调起微信失败: -2");
                ConsoleLogger.printMessage(e.getMessage());
                mHostActivity.loginComplete(false);
            }

        } else {
            ToastHelper.show("未安装微信客户端");
            mHostActivity.loginComplete(false);
        }
    }

    public void qqLogin() {
        // The checks run in order: host alive, Tencent created, no login already running. The
        // click is reported only when all three pass.
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            return;
        }
        if (mTencent == null) {
            return;
        }
        if (isThirdLoginClicked) {
            return;
        }
        StatReporter.reportStat("click_qq", null);
        /*检查手机是否安装QQ*/
        if (ApkUtil.isApkInstalled(mHostActivity, "com.tencent.mobileqq")) {
            // If a QQ session is already valid, nothing further happens: no login, no completion
            // call, and the click flag stays unset.
            if (!mTencent.isSessionValid()) {
                isThirdLoginClicked = true;
                // A new listener is made for each attempt and kept in qqCallback so
                // onActivityResult can pass the QQ result to it.
                qqCallback = new QqLoginListener(mHostActivity, mTencent);
                mTencent.login(mHostActivity, "get_user_info", qqCallback);
            }
        } else {
            ToastHelper.show("未安装QQ");
            mHostActivity.loginComplete(false);
        }
    }

}

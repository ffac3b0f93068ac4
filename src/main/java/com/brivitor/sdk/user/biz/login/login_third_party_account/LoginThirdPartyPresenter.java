/*
 * Drives third-party sign-in for the login screen through three channels: WeChat, QQ and a
 * companion client app. Each entry method reports a click stat, checks that the target app is
 * present, then hands off control. Results come back through two routes: the WeChat broadcast
 * receiver registered in onStart, and onActivityResult, which forwards to the Baidu manager, the
 * QQ SDK and the companion client's reply. The shared isThirdLoginClicked flag blocks a second
 * launch until onResume clears it or a launch fails, and onDestroy releases the receiver.
 */
package com.brivitor.sdk.user.biz.login.login_third_party_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.sys.ApkUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.biz.login.login_third_party_account.holder.ActivityHolder;
import com.brivitor.sdk.user.biz.login.login_third_party_account.qq.QqLoginCallback;
import com.brivitor.sdk.user.biz.login.login_third_party_account.red_finger.LoginRedCallback;
import com.brivitor.sdk.user.biz.login.login_third_party_account.weixin.LoginWeixinCallback;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;
import com.brivitor.sdk.user.helper.BaiduLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

public final class LoginThirdPartyPresenter extends BaseActBizPresenter<LoginActivity, BaseActBizModel> {

    /**
     * QQ授权登录回调
     */
    private QqLoginCallback qqCallback;
    /**
     * Created in onCreate; qqLogin returns early while this is null.
     */
    private Tencent mTencent;
    public LoginRedCallback redCallback;
    /**
     * Set when a third-party flow has been launched. Each login entry point returns at once while
     * it is true, and onResume clears it so the user can retry after coming back.
     */
    public boolean isThirdLoginClicked;
    private LoginWeixinCallback weixinCallback;
    /**
     * Tracks whether weixinCallback is registered with the application context, so onStart
     * registers only once and unRegisterWxCallback only unregisters a live receiver.
     */
    private boolean receiverRegistered = false;
    private ActivityHolder activityHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaiduLoginManager.InstanceHolder.getInstance().init(mHostActivity.getApplicationContext());

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", SingletonHolder.APPLICATION);
        Tencent.setIsPermissionGranted(true);
        // Logging out right after creation drops any stored QQ session, so the isSessionValid
        // check in qqLogin lets a fresh login start.
        mTencent.logout(SingletonHolder.APPLICATION);

        activityHolder = new ActivityHolder(mHostActivity);

        redCallback = new LoginRedCallback(mHostActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is skipped when the host activity is no longer alive.
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity))
            return;

        // 注册微信的广播
        if (!receiverRegistered) {
            // A new receiver is built on each registration, so the entered-WeChat flag set by
            // wxLogin lives only on the current instance.
            weixinCallback = new LoginWeixinCallback(mHostActivity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("authlogin");
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it; older versions use the overload without that flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The receiver is registered on the application context rather than the activity,
                // so it stays alive until unRegisterWxCallback removes it.
                SingletonHolder.APPLICATION.registerReceiver(weixinCallback,
                        intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                SingletonHolder.APPLICATION.registerReceiver(weixinCallback,
                        intentFilter);
            }
            receiverRegistered = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the launch guard whenever the activity returns to the foreground, for example
        // after the user backs out of WeChat or QQ without finishing.
        isThirdLoginClicked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forcing the flag to true makes unRegisterWxCallback release the receiver whenever
        // weixinCallback is still set.
        receiverRegistered = true;
        unRegisterWxCallback();
        qqCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Baidu manager first; the QQ SDK only receives it while a QQ
        // login listener exists.
        BaiduLoginManager.InstanceHolder.getInstance().onActivityResult(requestCode, resultCode, data);

        if (qqCallback != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback);
        }

        // 19418: request code used when starting the client's authorization activity
        if (requestCode == 19418) {
            // A result other than RESULT_OK returns here with no message.
            if (resultCode != Activity.RESULT_OK)
                return;
            int errorCode = data.getIntExtra("errorCode", -1);
            String errorMsg = data.getStringExtra("errorMsg");
            // An errorCode of 0 with a non-empty authorizationCode starts the login. A code of 1
            // is ignored silently, and any other value, including the -1 default when the extra is
            // absent, shows errorMsg.
            if (0 == errorCode) {
                String authorizationCode = data.getStringExtra("authorizationCode");
                if (!TextUtils.isEmpty(authorizationCode))
                    mHostActivity.startBriviTorLogin(authorizationCode);
            } else if (1 != errorCode) {
                ToastHelper.show(errorMsg);
            }
        }
    }

    public final void wxLogin() {
        if (isThirdLoginClicked)
            return;

        StatReporter.reportStat("click_weixin", null);
        // If WeChat is not installed, only a toast is shown and the guard stays false.
        boolean isApkInstalled = ApkUtil.isApkInstalled(mHostActivity, "com.tencent.mm");
        if (isApkInstalled) {
            // The guard is set before sendReq so a second tap while WeChat opens is ignored; each
            // catch clears it again so the user can retry.
            isThirdLoginClicked = true;
            final SendAuth.Req req = new SendAuth.Req();
            req.state = "wx_login";
            // The snsapi_userinfo scope asks WeChat for access to the user's profile.
            req.scope = "snsapi_userinfo";
            try {
                UserGlobalDataHolder.InstanceHolder.getInstance().wxapi.sendReq(req);
                // Arms the receiver so its onReceive acts on the next authlogin broadcast; without
                // this it ignores the broadcast.
                if (weixinCallback != null)
                    weixinCallback.setEnteredWx(true);
            } catch (final SecurityException e) {
                isThirdLoginClicked = false;
                ToastHelper.show("调起微信失败: -1");
                ConsoleLogger.printMessage(e.getMessage());
            } catch (final Exception e2) {
                isThirdLoginClicked = false;
                ToastHelper.show("调起微信失败: -2");
                ConsoleLogger.printMessage(e2.getMessage());
            }
        } else {
            ToastHelper.show("未安装微信");
        }
    }

    public final void qqLogin() {
        if (!LifeCycleChecker.isActivitySurvival(mHostActivity))
            return;

        if (mTencent == null)
            return;

        if (isThirdLoginClicked)
            return;

        StatReporter.reportStat("click_qq", null);
        boolean isApkInstalled = ApkUtil.isApkInstalled(mHostActivity, "com.tencent.mobileqq");
        if (isApkInstalled) {
            // When the QQ session is already valid, nothing is launched and the guard stays false.
            if (!mTencent.isSessionValid()) {
                isThirdLoginClicked = true;
                // The listener is kept in qqCallback so onActivityResult can pass the QQ result to
                // it.
                qqCallback = new QqLoginCallback(mHostActivity, mTencent);
                mTencent.login(mHostActivity, "get_user_info", qqCallback);
            }

        } else {
            ToastHelper.show("未安装QQ");
        }
    }

    public final void briviTorLogin() {
        if (isThirdLoginClicked)
            return;

        StatReporter.reportStat("click_red_finger", null);
        // The guard takes the return value of onJumpThirdLogin, so it is set only when the
        // companion client was found and launched.
        isThirdLoginClicked = redCallback.onJumpThirdLogin();
    }


    /**
     * Unregisters only when both the receiver instance and the flag are present. Clearing both
     * afterwards makes a repeat call a no-op and lets onStart register a fresh receiver.
     */
    public final void unRegisterWxCallback() {
        if (weixinCallback != null && receiverRegistered) {
            SingletonHolder.APPLICATION.unregisterReceiver(weixinCallback);
            weixinCallback = null;
            receiverRegistered = false;
        }
    }
}

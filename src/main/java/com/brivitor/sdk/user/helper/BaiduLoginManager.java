/*
 * Keeps one shared instance, created by the holder class on the first getInstance call, that sets
 * up the Baidu OAuth SDK and passes activity results on to an SSO handler. init must run before
 * sign-in, and the initialized flag makes any later init call do nothing.
 */
package com.brivitor.sdk.user.helper;

import android.content.Context;
import android.content.Intent;

import com.baidu.oauth.sdk.auth.AuthInfo;
import com.baidu.oauth.sdk.auth.BdOauthSdk;
import com.baidu.oauth.sdk.auth.BdSsoHandler;
import com.brivitor.sdk.basic.global.Constants;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

public final class BaiduLoginManager {
    private BdSsoHandler ssoHandler;
    private boolean initialized;

    public static final class InstanceHolder {

        private static final BaiduLoginManager INSTANCE = new BaiduLoginManager();

        public static BaiduLoginManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    private BaiduLoginManager() {
    }

    /**
     * Builds the auth info from the context, the redirect URL constant and the basic and netdisk
     * scopes, logs its fields, and then passes it to the SDK. The flag is set only after
     * BdOauthSdk.init returns, so if that call throws, the flag stays false and a later call tries
     * again.
     */
    public void init(Context context) {
        if (!initialized) {
            AuthInfo authInfo = new AuthInfo(context,
                    "YOUR_BAIDU_APP_KEY",
                    Constants.BAIDU_LOGIN_REDIRECTURL,
                    "basic,netdisk");
            Rlog.d("baidu", authInfo.getPackageName() + "    " + authInfo.getPackSign());
            Rlog.d("baidu", authInfo.getAppKey() + "    " + authInfo.getRedirectUrl());
            Rlog.d("baidu", authInfo.getScope());
            // 初始化SDK
            BdOauthSdk.init(authInfo);
            initialized = true;
        }
    }

    /**
     * Does nothing while ssoHandler is null, so any result that arrives before a handler is set is
     * dropped.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

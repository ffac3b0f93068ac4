/*
 * Process-wide holder for an IWXAPI handle and the login result callback, reached through
 * instance(), which returns the single instance created when InstanceHolder is first loaded.
 * getWxapi returns null until initWxApi has run, and the callback holds whatever setCallback last
 * stored.
 */
package com.brivitor.sdk.user.global;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.global.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 状态持有
 */
public final class UserGlobalDataHolder {
    public IWXAPI wxapi;
    //redfinger用户登录结果监听器
    public LoginBriviTorCallback mCallback;

    private UserGlobalDataHolder() {
    }

    public void initWxApi(){
        // Built from the application context in SingletonHolder, so that context must be set
        // before this runs; registerApp then registers the same app id on the new handle.
        wxapi = WXAPIFactory.createWXAPI(SingletonHolder.APPLICATION, Constants.WEIXIN_APP_ID, false);
        wxapi.registerApp(Constants.WEIXIN_APP_ID);
    }

    public IWXAPI getWxapi() {
        return wxapi;
    }

    public LoginBriviTorCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LoginBriviTorCallback mCallback) {
        this.mCallback = mCallback;
    }

    public static final class InstanceHolder {
        private static final UserGlobalDataHolder INSTANCE = new UserGlobalDataHolder();

        public static UserGlobalDataHolder getInstance() {
            return INSTANCE;
        }
    }

    public static UserGlobalDataHolder instance() {
        return UserGlobalDataHolder.InstanceHolder.getInstance();
    }
}

/*
 * Base callback with empty default methods, so a subclass overrides only the login outcomes it
 * handles.
 */
package com.brivitor.sdk.user.biz.one_login.util;

public abstract  class OneLoginCallback {

    // 当获取到token时 监听事件
    public void onTokenReceived(String processId, String token, String authCode) {

    };

    public void onWeixinLogin() {

    }

    public void onQqLogin() {

    }

    public void onLoginFailed() {

    }
}

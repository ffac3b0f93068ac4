// Stand-in for the Baidu OAuth SDK (com.baidu.oauth.sdk.auth): only the members this app calls.
package com.baidu.oauth.sdk.auth;

import android.content.Context;

/** The app's OAuth registration: key, redirect URL and scope, plus its package name. */
public class AuthInfo {
    private final String packageName;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.packageName = context == null ? "" : context.getPackageName();
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The real SDK reports the signing-certificate digest; the stand-in has none to report. */
    public String getPackSign() {
        return "";
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}

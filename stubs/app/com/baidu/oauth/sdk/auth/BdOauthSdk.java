// Stand-in for the Baidu OAuth SDK (com.baidu.oauth.sdk.auth): only the members this app calls.
package com.baidu.oauth.sdk.auth;

public final class BdOauthSdk {
    private static AuthInfo authInfo;

    private BdOauthSdk() {
    }

    public static void init(AuthInfo info) {
        authInfo = info;
    }
}

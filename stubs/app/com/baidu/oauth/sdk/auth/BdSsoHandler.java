// Stand-in for the Baidu OAuth SDK (com.baidu.oauth.sdk.auth): only the members this app calls.
// No authorisation is ever started by the stand-in, so there is no pending result to handle.
package com.baidu.oauth.sdk.auth;

import android.content.Intent;

public class BdSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

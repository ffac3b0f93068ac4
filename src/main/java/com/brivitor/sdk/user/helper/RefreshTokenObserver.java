/*
 * Handles the single token refresh that AutoLoginManager allows: a new token goes straight back
 * into fetchUserInfo, and any failure reports the error and clears the stored login.
 */
package com.brivitor.sdk.user.helper;

import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.user.bean.AccessTokenBean;

final class RefreshTokenObserver extends ServerResponseObserver {
    RefreshTokenObserver(String action, Class parseEntityClass) {
        super(action, parseEntityClass);
    }

    @Override
    public void onSuccess(Object result) {
        AutoLoginManager.fetchUserInfo((AccessTokenBean) result);
    }

    @Override
    public void onErrorCode(String errorCode) {
        // The callback is notified before the stored login is cleared.
        AutoLoginManager.notifyError(errorCode);
        DataManager.instance().spFetcher.logout();
    }

    @Override
    public void onMaintainMessage(String msg) {
        AutoLoginManager.notifyError(msg);
        DataManager.instance().spFetcher.logout();
    }
}

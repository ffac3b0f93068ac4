/*
 * Refreshes the saved access token. It reads the bean stored under "accessTokenData", sends its
 * refresh token through AccountApi and, on success, gives the new bean to the caller and saves it
 * back under the same key. Each outcome reports to the callback passed in, removes its own
 * subscription from the shared static CompositeDisposable and nulls the static mCallback. The
 * static fields are shared across calls, so a second refresh started before the first ends
 * overwrites mCallback.
 */
package com.brivitor.sdk.user.helper;

import com.brivitor.sdk.TokenRefreshCallback;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.user.bean.AccessTokenBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * AccessToken更新 Helper类
 */
public final class AccessTokenRefreshHelper {
    public static TokenRefreshCallback mCallback;
    public static CompositeDisposable mCompositeDisposable;

    public static void refreshToken(final TokenRefreshCallback callback) {
        mCallback = callback;

        AccessTokenBean tokenBean = (AccessTokenBean) SPUtils.getBeanFromPrefences(
                SingletonHolder.APPLICATION, "accessTokenData");

        // With no saved bean there is no refresh token to send, so the error goes to the callback
        // at once and no request is made.
        if (tokenBean == null) {
            Rlog.d("refreshToken", "本地 token 为空");
            mCallback.onError("数据异常");
            return;
        }

        String refreshToken = tokenBean.getRefreshToken();

        DataManager.instance();
        Disposable disposable = AccountApi.refreshToken(refreshToken)
                .subscribeWith(new ServerResponseObserver<AccessTokenBean>("refreshToken",
                        AccessTokenBean.class) {
                    // The callback gets the new bean before it is persisted, so code inside the
                    // callback that reads "accessTokenData" still finds the old token.
                    @Override
                    public void onSuccess(AccessTokenBean data) {
                        //访问令牌刷新成功
                        callback.onComplete(data);
                        //重新保存 Access token 数据
                        SPUtils.saveBeanToPrefences(SingletonHolder.APPLICATION,
                                "accessTokenData", data);

                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.remove(this);
                        }
                        mCallback = null;
                    }

                    @Override
                    public void onErrorCode(String msg) {
                        callback.onError(msg);

                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.remove(this);
                        }
                        mCallback = null;
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        callback.onError(message);

                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.remove(this);
                        }
                        mCallback = null;
                    }
                });

        // The composite is created on first use and kept for later refreshes; each handler removes
        // its own disposable when it finishes.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
}

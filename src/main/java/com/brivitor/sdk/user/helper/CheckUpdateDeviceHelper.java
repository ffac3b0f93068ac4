/*
 * Asks the account server whether this device's account needs to sync, and stores the answer as a
 * boolean preference under device_tornado_need_login. Each call subscribes a new observer. Only
 * its response-header callback does any work, because the body and error callbacks are empty. When
 * a request fails, the stored preference keeps its previous value.
 */
package com.brivitor.sdk.user.helper;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class CheckUpdateDeviceHelper {
    /**
     * Shared by every call. It is created on first use, and each call's request is removed when its
     * response header is handled.
     */
    public static CompositeDisposable mCompositeDisposable;

    public static void startCheckUpdate(String username) {
        // Called only for its side effect before the API is used; the returned instance is
        // ignored.
        DataManager.instance();
        Disposable disposable = AccountApi.checkUpdateAccountSync(username).subscribeWith(new ServerResponseObserver<Object>("checkUpdateAccountSync", Object.class) {
            @Override
            public void onResponseHeader(JSONObject headerJson, boolean isCache) {
                super.onResponseHeader(headerJson, isCache);
                try {
                    // If the header has no response object, or the object has no accountSyncStatus
                    // field, nothing is written. Only an explicit true or false replaces the
                    // stored value.
                    JSONObject response = headerJson.getJSONObject("response");
                    Boolean accountSyncStatus = response == null ? null : response.getBoolean("accountSyncStatus");
                    //accountSyncStatus 标识设备是否需要重新登录
                    if (accountSyncStatus != null) {
                        // Written with the application context rather than a caller's context, so
                        // it does not depend on whichever screen started the check.
                        SPUtils.put(SingletonHolder.APPLICATION, "device_tornado_need_login", accountSyncStatus.booleanValue());
                    }
                    if (mCompositeDisposable != null) {
                        // remove() disposes only this request, so other pending checks go on.
                        mCompositeDisposable.remove(this);
                    }
                } catch (JSONException e) {
                    // If parsing throws, the exception is only logged, and the remove step above
                    // is skipped for this request.
                    ConsoleLogger.printMessage(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object body) {
            }

            @Override
            public void onErrorCode(String errorCode) {
            }
        });
        // The composite is created after subscribing, so the first call's disposable goes into a
        // fresh set and later calls reuse the same set.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
}

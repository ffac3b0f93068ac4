/*
 * Fetches the one-login configuration and saves its oneLogin integer as one_login_switch in
 * SpStore. All requests share a static CompositeDisposable that is created on first use. The
 * maintenance and error callbacks do nothing, so when a request fails, the stored switch keeps
 * whatever value it had before.
 */
package com.brivitor.sdk.user.helper;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class GetOneLoginConfigHelper {
    public static CompositeDisposable mCompositeDisposable;

    public static void getOneLoginSwitch() {
        DataManager.instance();
        Disposable disposable = AccountApi.getOneLoginConfig().subscribeWith(new ServerResponseObserver("getOneLoginConfig", JSONObject.class) {
            @Override
            public void onMaintainMessage(String reason) {
            }

            @Override
            public void onErrorCode(String errorCode) {
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject value = (JSONObject) result;
                // Defaults to 0. A null body stores 0. So does a missing field: getInteger returns
                // a null Integer, unboxing it throws, and the catch leaves the value at 0.
                int oneLoginSwitch = 0;
                try {
                    if (value != null) {
                        oneLoginSwitch = value.getInteger("oneLogin");
                    }
                } catch (Exception e) {
                    // 取值失败时按 0 处理
                }
                Rlog.d("OneLogin", "onelogin_switch:" + oneLoginSwitch);
                SpStore.put(SingletonHolder.APPLICATION, "one_login_switch", oneLoginSwitch);
                if (mCompositeDisposable != null) {
                    // clear() disposes every request in the composite, not just this one, so a
                    // second fetch still in flight is cancelled too. The composite can still take
                    // new additions afterwards.
                    mCompositeDisposable.clear();
                }
            }
        });
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
}

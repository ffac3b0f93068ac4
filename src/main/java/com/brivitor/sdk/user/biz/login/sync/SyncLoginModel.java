/*
 * Asks the server whether the account behind a session id and pad code is waiting for a sync
 * login, and acts through the presenter's host activity. The request is registered through
 * addSubscribe. If the host is alive and the reply has sync status "1", the sync login screen is
 * started for a result with request code 4. Error and maintenance messages are only passed to the
 * presenter's static log method.
 */
package com.brivitor.sdk.user.biz.login.sync;

import androidx.core.app.ActivityCompat;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseLifeCycleActivity;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.user.activity.SynLoginActivity;
import com.brivitor.sdk.user.bean.AccountSyncBean;

public final class SyncLoginModel extends BaseActBizModel<SyncLoginPresenter> {

    /**
     * 校验账号的同步登录信息
     */
    public void checkAccountSync(String sessionId, String padCode) {
        // The results of both calls are unused; only any side effect of getting the instances
        // matters here.
        DataManager.instance();
        NetworkManager.getInstance();
        addSubscribe(NetworkManager.postKeyValue()
                .url("/hsz/oauth/post/checkAccountSyncStatus")
                .param("sessionId", sessionId)
                .param("padCode", padCode)
                .execute()
                .subscribeWith(new ServerResponseObserver("accessTokenAuthorization", AccountSyncBean.class) {
                    @Override
                    public void onSuccess(Object result) {
                        AccountSyncBean accountSyncBean = (AccountSyncBean) result;
                        // Each callback checks the presenter and its host first, because the reply
                        // can arrive after the screen has gone.
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            SyncLoginPresenter presenter = (SyncLoginPresenter) mPresenter;
                            // 同步状态为 "1" 时打开同步登录页
                            if (accountSyncBean != null && "1".equals(accountSyncBean.getSyncStatus())) {
                                BaseLifeCycleActivity hostActivity = presenter.mHostActivity;
                                // Request code 4 marks this launch in the host's activity results.
                                ActivityCompat.startActivityForResult(hostActivity,
                                        SynLoginActivity.getStartIntent(hostActivity, accountSyncBean), 4, null);
                            }
                        }
                    }

                    @Override
                    public void onErrorCode(String message) {
                        if (mPresenter != null && mPresenter.isHostSurvival()){
                            // Both failure paths only log the message and start no retry.
                            SyncLoginPresenter.verifySyncLoginStatus(message);
                        }
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        if (mPresenter != null && mPresenter.isHostSurvival()){
                            SyncLoginPresenter.verifySyncLoginStatus(message);
                        }
                    }
                }));
    }
}

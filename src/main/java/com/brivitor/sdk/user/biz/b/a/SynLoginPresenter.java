/*
 * Presenter for the sync-login activity that, on creation, copies the login callback from the
 * global user-data holder so SynLoginAuthCallback can notify it after authorization.
 */
package com.brivitor.sdk.user.biz.b.a;

import android.os.Bundle;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.user.activity.SynLoginActivity;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;

public final class SynLoginPresenter extends BaseActBizPresenter<SynLoginActivity, BaseActBizModel> {

    LoginBriviTorCallback mCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is read only once, so it must be set in the holder before onCreate.
        mCallback = UserGlobalDataHolder.InstanceHolder.getInstance().mCallback;
    }
}

/*
 * Presenter for the one-login loading activity that copies the SDK login callback from the global
 * user data holder in onCreate; LoginAuthCallback reads that mCallback and mHostActivity from it.
 */
package com.brivitor.sdk.user.biz.one_login.a;

import android.os.Bundle;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;

public final class OneLoginLoadingPresenter extends BaseActBizPresenter<OneLoginLoadingActivity, BaseActBizModel> {

    LoginBriviTorCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = UserGlobalDataHolder.InstanceHolder.getInstance().mCallback;
    }
}

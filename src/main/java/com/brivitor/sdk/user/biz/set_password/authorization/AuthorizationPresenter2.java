/*
 * Presenter on the set-password screen that, once created, holds the login callback kept in the
 * global user data so the authorization step can report completion to it.
 */
package com.brivitor.sdk.user.biz.set_password.authorization;

import android.os.Bundle;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.user.activity.SetPasswordActivity;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;

public final class AuthorizationPresenter2 extends BaseActBizPresenter<SetPasswordActivity, BaseActBizModel> {
    /**
     * 授权回调
     */
    LoginBriviTorCallback mCallback;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read after super.onCreate. It stays null if no callback was registered, and
        // SetPasswordAuthCallback checks for null before calling it.
        mCallback = UserGlobalDataHolder.InstanceHolder.getInstance().mCallback;
    }
}

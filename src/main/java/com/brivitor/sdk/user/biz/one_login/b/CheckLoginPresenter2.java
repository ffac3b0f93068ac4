/*
 * Presenter whose getBizModel supplies a new CheckLoginModel, and whose showLoginFailed is that
 * model's shared failure path: a toast, then loginComplete(false) on the host activity.
 */
package com.brivitor.sdk.user.biz.one_login.b;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;

public final class CheckLoginPresenter2 extends BaseActBizPresenter {

    public void showLoginFailed() {
        ToastHelper.show(" 登录授权失败，请重新登录");
        ((OneLoginLoadingActivity) mHostActivity).loginComplete(false);
    }

    @Override
    public BaseActBizModel getBizModel() {
        return new CheckLoginModel();
    }
}

/*
 * Sends the check-login request and routes each server outcome back to the loading activity.
 * Success hands the LoginBean and the request's third-party type to startAuthorization. A
 * not-registered response carrying a sign-up code and mobile number opens the set-password screen
 * for a result. Every other error callback, and a not-registered response missing those fields,
 * ends the login as failed. Each handler first checks that the presenter exists and its host is
 * alive, so a response arriving after the activity is gone does nothing.
 */
package com.brivitor.sdk.user.biz.one_login.b;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.activity.SetPasswordActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;

public final class CheckLoginModel extends BaseActBizModel<CheckLoginPresenter2> {
    public void checkLogin(final CheckLoginRequestBean request) {
        // The resulting subscription is handed to addSubscribe; the observer is given
        // LoginBean.class, and onSuccess casts its result to that type.
        addSubscribe(DataManager.instance().checkLogin(request, false)
                .subscribeWith(new ServerResponseObserver("checkLogin", LoginBean.class) {
                    @Override
                    public void onSuccess(Object result) {
                        LoginBean loginBean = (LoginBean) result;
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            // The third-party type comes from the original request, not the
                            // response, so authorization continues with the type the caller sent.
                            int thirdType = request.getThirdType();
                            ((OneLoginLoadingActivity) mPresenter.mHostActivity).startAuthorization(loginBean, thirdType);
                        }
                    }

                    @Override
                    public void onErrorCode(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onLoginUsernameError(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onVerifyCodeIdentError(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onImageIdentError(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onCaptchaRequired(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    // onParsed also ends in showLoginFailed, even though it receives data.
                    @Override
                    public void onParsed(Object data) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onOneLoginNotRegistered(JSONObject data) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            CheckLoginPresenter2 presenter = mPresenter;
                            if (data != null) {
                                // The fastjson object is turned back into a JSON string and parsed
                                // with Gson, so the fields map by LoginBean's Gson naming.
                                LoginBean loginBean = new Gson().fromJson(data.toJSONString(), LoginBean.class);
                                // Both fields must be non-empty; a phone number with an empty
                                // sign-up code falls through to the failure toast below.
                                if (loginBean != null && !TextUtils.isEmpty(loginBean.getOneSignUpCode())
                                        && !TextUtils.isEmpty(loginBean.getMobilePhone())) {
                                    //未注册，去设置密码
                                    Intent intent = new Intent(presenter.mHostActivity, SetPasswordActivity.class);
                                    intent.putExtra("mobile", loginBean.getMobilePhone());
                                    intent.putExtra("mobileCode", loginBean.getOneSignUpCode());
                                    ((OneLoginLoadingActivity) presenter.mHostActivity).startActivityForResult(intent, 947);
                                    // Returning here skips the failure toast and loginComplete, so
                                    // the loading activity stays open while the user sets a
                                    // password.
                                    return;
                                }
                            }
                            // Reached when data is null, Gson yields null, or either field is
                            // empty; this toast text differs from the one showLoginFailed shows.
                            ToastHelper.show("授权登录失败");
                            ((OneLoginLoadingActivity) presenter.mHostActivity).loginComplete(false);
                        }
                    }

                    @Override
                    public void onNewMachineLoginError(String message) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }

                    @Override
                    public void onSmsVerifyCodeLoginError(String errorMsg) {
                        if (mPresenter != null && mPresenter.isHostSurvival()) {
                            mPresenter.showLoginFailed();
                        }
                    }
                }));
    }
}

/*
 * Sends the risk-login SMS request and reports the server's answer back to the presenter. The
 * request always carries the business code and phone, and it adds the captcha fields only when a
 * code was typed. Success goes to smsSendSuccess. Three error codes go to smsGetImageCaptcha, and
 * any other error code goes to smsSendFault. The presenter is told only while it is non-null and
 * its host is alive.
 */
package com.brivitor.sdk.user.biz.login.new_machine_login;

import android.text.TextUtils;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.bean.SendSMSRequestBean;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;

public final class NewMachineLoginBizModel extends BaseActBizModel<NewMachineLoginPresenter> {
    public void sendRiskLoginSms(String userNamePhone, String inputCode) {
        SendSMSRequestBean requestBean = new SendSMSRequestBean();
        requestBean.setSmsBusinessCode("RISK_LOGIN");
        requestBean.setMobilePhone(userNamePhone);
        // A null or empty inputCode leaves out verifyCodeStyle and verificationCode, so the first
        // request goes out without a captcha. The server can then answer with one of the captcha
        // error codes.
        if (!TextUtils.isEmpty(inputCode)) {
            requestBean.setVerifyCodeStyle("1");
            requestBean.setVerificationCode(inputCode);
        }
        // The subscription is passed to addSubscribe on the base model rather than kept here.
        addSubscribe(DataManager.instance()
                .sendSMS(requestBean)
                .subscribeWith(new ServerResponseObserver<Object>("sendSMS") {

                    @Override
                    public void onSuccess(Object value) {
                        // The response can come back after the presenter or its activity is gone,
                        // so the callback is dropped in that case.
                        if (null != mPresenter && mPresenter.isHostSurvival()) {
                            mPresenter.smsSendSuccess();
                        }
                    }

                    @Override
                    public void onErrorCode(String message) {

                    }

                    @Override
                    public void dispatchErrorCode(int loginCode, String message) {
                        // smsGetImageCaptcha later lets the page call requestSms again with the
                        // captcha text filled in.
                        if (null != mPresenter && mPresenter.isHostSurvival()) {
                            // these codes ask for an image captcha before the SMS is sent
                            if (loginCode == 1102006 ||
                                    loginCode == 1102007 ||
                                    loginCode == 1102057) {
                                mPresenter.smsGetImageCaptcha();
                            } else {
                                mPresenter.smsSendFault(message);
                            }
                        }
                    }
                }));
    }
}

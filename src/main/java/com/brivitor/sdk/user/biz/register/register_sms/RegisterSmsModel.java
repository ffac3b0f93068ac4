/*
 * Sends the registration SMS request and routes the server's reply to RegisterSmsPresenter. The
 * request always carries the phone number and the REGISTER business code, and captcha fields are
 * added only for a non-zero verifyCodeStyle. Replies reach the presenter only while it exists and
 * its host is alive, and the original verifyCode is passed back so the presenter can tell a first
 * send, with an empty code, from a retry.
 */
package com.brivitor.sdk.user.biz.register.register_sms;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.bean.SendSMSRequestBean;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;

public final class RegisterSmsModel extends BaseActBizModel<RegisterSmsPresenter> {


    public final void getSMSWhileRegister(String mobilePhone, final String verifyCode, String challenge, String secCode, String validate, int verifyCodeStyle) {
        SendSMSRequestBean sendSMSRequestBean = new SendSMSRequestBean();
        sendSMSRequestBean.setMobilePhone(mobilePhone);
        // A style of 0, as charm passes on the first attempt, leaves style, verification code,
        // challenge, secCode and validate unset; any other value, for example 2, sends the style
        // as "2" together with all four captcha values.
        if (verifyCodeStyle != 0) {
            sendSMSRequestBean.setVerifyCodeStyle(String.valueOf(verifyCodeStyle));
            sendSMSRequestBean.setVerificationCode(verifyCode);
            sendSMSRequestBean.setChallenge(challenge);
            sendSMSRequestBean.setSecCode(secCode);
            sendSMSRequestBean.setValidate(validate);
        }
        sendSMSRequestBean.setSmsBusinessCode("REGISTER");
        addSubscribe(
                DataManager.instance().sendSMS(sendSMSRequestBean)
                        .subscribeWith(new ServerResponseObserver("sendSMS") {

                            // Error codes are handled in this override, while the onErrorCode
                            // override below is empty: -1 goes to getSMSFail, 1101084 to
                            // getSMSRegisterPhoneUsed, 1102057 to getVerifyCodeStyle, 1102006 and
                            // 1102007 to smsGetImageCaptcha, and any other code to
                            // getSMSErrorCode.
                            @Override
                            public final void dispatchErrorCode(int code, String message) {
                                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                                    if (code == -1) {
                                        mPresenter.getSMSFail(message, verifyCode);
                                    } else if (code == 1101084) {
                                        mPresenter.getSMSRegisterPhoneUsed(message, verifyCode);
                                    } else if (code == 1102057) {
                                        mPresenter.getVerifyCodeStyle(verifyCode);
                                    } else if ((code == 1102006)
                                            || (code == 1102007)) {
                                        mPresenter.smsGetImageCaptcha(message);
                                    } else {
                                        mPresenter.getSMSErrorCode(message, verifyCode);
                                    }
                                }
                            }

                            @Override
                            public final void onSuccess(Object data) {
                                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                                    mPresenter.getSMSSuccess(verifyCode);
                                }
                            }

                            @Override
                            public final void onErrorCode(String message) {
                            }

                            @Override
                            public final void onVerifyCodeIdentError(String message) {
                                if ((mPresenter != null) && (mPresenter.isHostSurvival())) {
                                    mPresenter.getSMSVerifyCodeIdentError();
                                }

                            }
                        }));
    }
}

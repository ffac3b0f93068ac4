/*
 * Implements the restore-password presenter by issuing three network requests and routing each
 * result back to the bound activity through mView. Every subscription goes through addSubscribe,
 * and nearly every callback first returns early when mView is null, so responses that arrive after
 * the view is detached are dropped. sendSms builds a request bean tagged with a fixed business
 * code. resetPassword posts form fields to a fixed path and, on success, finishes the activity
 * with a result. verifyCodeStyle hands the captcha style, or its failure, to the view.
 */
package com.brivitor.sdk.user.biz.a.a;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.bean.SendSMSRequestBean;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.BaseJSONObserver;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.user.activity.RestorePasswordActivity;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;

public final class RestorePasswordPresenterImpl
        extends RestorePasswordPresenter {

    @Override
    public void sendSms(String mobilePhone, String verificationCode,
                        String challenge, String secCode, String validate,
                        int verifyCodeStyle) {


        // Arguments map one-to-one onto the request bean; the numeric style is sent as its decimal
        // string, so 2 becomes "2".
        SendSMSRequestBean sendSMSRequestBean = new SendSMSRequestBean();
        sendSMSRequestBean.setMobilePhone(mobilePhone);
        sendSMSRequestBean.setVerificationCode(verificationCode);
        sendSMSRequestBean.setVerifyCodeStyle(String.valueOf(verifyCodeStyle));
        sendSMSRequestBean.setChallenge(challenge);
        sendSMSRequestBean.setValidate(validate);
        sendSMSRequestBean.setSecCode(secCode);
        // Fixed business code sent with every SMS request made by this presenter.
        sendSMSRequestBean.setSmsBusinessCode("BACK_PASSWORD");
        addSubscribe(DataManager.instance().sendSMS(sendSMSRequestBean)
                .subscribeWith(new ServerResponseObserver("sendSMS") {

                    @Override
                    public void onSuccess(Object result) {
                        if (mView == null) {
                            return;
                        }
                        ((RestorePasswordActivity) mView).sendSMSSuccess("\u77ed\u4fe1\u53d1\u9001\u6210\u529f");
                    }

                    @Override
                    public void onErrorCode(String code) {

                    }

                    @Override
                    public void onVerifyCodeIdentError(String msg) {
                        if (mView == null) {
                            return;
                        }
                        mView.sendSMSVerifyCodeIdentError(msg);
                    }

                    @Override
                    public void dispatchErrorCode(int codeInner, String msg) {
                        if (mView == null) {
                            return;
                        }
                        // For inner code -1, if the captcha utility exists and the captcha flow is
                        // active, its dialog is closed; otherwise the dialog trigger view becomes
                        // clickable again and the next button is disabled. In both cases msg is
                        // shown as a toast.
                        if (codeInner == -1) {
                            RestorePasswordActivity activity = (RestorePasswordActivity) mView;
                            if (activity.mGt3GeetestUtils != null && activity.isGT3GeeTest) {
                                activity.mGt3GeetestUtils.dismissGeetestDialog();
                            } else {
                                if (activity.mDialogClickView != null) {
                                    activity.mDialogClickView.setClickable(true);
                                }
                                if (activity.mNxtButton != null) {
                                    activity.mNxtButton.setEnabled(false);
                                }
                            }
                            ToastHelper.show(msg);
                        } else if (codeInner == 1102006
                                || codeInner == 1102007) {
                            // Codes 1102006 and 1102007, like any code other than -1, pass msg to
                            // the view's sendSMSErrorCode.
                            mView.sendSMSErrorCode(msg);
                        } else {
                            mView.sendSMSErrorCode(msg);
                        }
                    }
                }));

    }

    @Override
    public void resetPassword(final String userName, String verificationCode,
                              String password, final String repeatPassword) {
        DataManager.instance();
        NetworkManager.getInstance();
        // Posts mobile, mobileCode, pwd and pwdRepeat as key-value form fields to the reset
        // endpoint.
        addSubscribe(NetworkManager.postKeyValue().url("/fingerlogin/user/resetPasswordRs.html")
                .param("mobile", userName)
                .param("mobileCode", verificationCode)
                .param("pwd", password)
                .param("pwdRepeat", repeatPassword)
                .execute()
                .subscribeWith(new BaseJSONObserver("resetPassword") {

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (mView == null) {
                            return;
                        }
                        RestorePasswordActivity activity = (RestorePasswordActivity) mView;
                        // The activity is only touched while it is still alive; otherwise the
                        // success is dropped without feedback.
                        if (LifeCycleChecker.isActivitySurvival(activity)) {
                            ToastHelper.show("\u5bc6\u7801\u627e\u56de\u5e76\u4fee\u6539\u6210\u529f");
                            // On success, resultInfo is read as the user id and returned together
                            // with the activity's own password field.
                            String userId = result.getString("resultInfo");
                            Intent intent = new Intent();
                            intent.putExtra("UserId", userId);
                            intent.putExtra("Password", activity.password);
                            // -1 equals Activity.RESULT_OK, so the caller receives a successful
                            // result with the two extras.
                            activity.setResult(-1, intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onErrorResult(ErrorBean errorResult) {
                        if (mView == null) {
                            return;
                        }
                        RestorePasswordActivity activity = (RestorePasswordActivity) mView;
                        String errorMsg = errorResult.getErrorMsg();
                        // Hides the SMS prompt before showing the server's error message.
                        activity.mSmsPrompt.setVisibility(View.INVISIBLE);
                        ToastHelper.show(errorMsg);
                    }

                    @Override
                    public void onFailure(JSONObject resultJSONObject) {
                        if (mView == null) {
                            return;
                        }
                        // The message goes to the activity class's static resetPwdErrorCode rather
                        // than to the bound instance.
                        String msg = resultJSONObject.getString("resultInfo");
                        resultJSONObject.getIntValue("resultCode");
                        RestorePasswordActivity.resetPwdErrorCode(msg);
                    }
                }));

    }

    @Override
    public void verifyCodeStyle() {
        addSubscribe(DataManager.instance()
                .verifyCodeStyle()
                .subscribeWith(new ServerResponseObserver("verifyCodeStyleSuccess", VerifyCodeStyleBean.class) {


                    @Override
                    public void onSuccess(Object result) {
                        // The cast runs before the null check; the observer was built with
                        // VerifyCodeStyleBean.class, so result is expected to be of that type.
                        VerifyCodeStyleBean bean = (VerifyCodeStyleBean) result;
                        if (mView == null) {
                            return;
                        }
                        mView.verifyCodeStyleSuccess(bean);
                    }

                    @Override
                    public void onErrorCode(String code) {
                        if (mView != null) {
                            // On an error code the failure is logged and the view is notified
                            // through verifyCodeStyleError.
                            Rlog.d("verifyCodeStyleSuccess", "获取验证码样式失败");
                            mView.verifyCodeStyleError();
                        }

                    }

                    @Override
                    public void onMaintainMessage(String msg) {
                        // Maintenance messages are only logged, and the view is not notified.
                        Rlog.d("verifyCodeStyleSuccess", msg);
                    }
                })
        );
    }
}

/*
 * Sends the registration request with the phone IMEI and passes the JSON result to
 * OneLoginSignUpPresenter, but only while the presenter exists and its host is alive.
 */
package com.brivitor.sdk.user.biz.set_password.sign_up;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.BaseJSONObserver;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;

public final class SignUpModel extends BaseActBizModel<OneLoginSignUpPresenter> {

    public final void oneLoginSignUp(String mobile, String verCode, String password, String machineCode) {
        // The IMEI is read through the application context, and the value returned is passed
        // unchanged to register.
        String phoneImei = PhoneMessageUtil.getPhoneImei(SingletonHolder.APPLICATION);
        addSubscribe(DataManager.instance().register(mobile, verCode, password, machineCode, phoneImei)
                .subscribeWith(new BaseJSONObserver("register") {
                    @Override
                    public final void onFailure(JSONObject data) {
                        if(mPresenter!=null&&mPresenter.isHostSurvival()) {
                            // onFailure passes null, so the presenter shows no server message and
                            // goes straight to the generic close.
                            mPresenter.setPwdFail(null);
                        }
                    }

                    @Override
                    public final void onSuccess(JSONObject data) {
                        if(mPresenter!=null&&mPresenter.isHostSurvival()) {
                            mPresenter.setPwdSuccess(data);
                        }
                    }

                    @Override
                    public final void onErrorResult(ErrorBean data) {
                        if(mPresenter!=null&&mPresenter.isHostSurvival()) {
                            // The ErrorBean is passed on, so setPwdFail can check its result code
                            // and show its message.
                            mPresenter.setPwdFail(data);
                        }
                    }
                }));
    }
}

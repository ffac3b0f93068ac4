/*
 * Asks the server which captcha style to use and starts the matching flow on the presenter. It
 * makes the same decision as VerifyCodePresenter.verifyCodeStyleSuccess, so the two must be
 * changed together. Style 3 starts the Geetest flow, unless the presenter has already fallen back
 * to the image captcha. A null bean, any other style, or an error code all open the image-code
 * dialog. Every path first checks that the presenter is still alive.
 */
package com.brivitor.sdk.user.biz.register.verify_code;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;
import com.brivitor.sdk.user.util.GeetestConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyCodeModel extends BaseActBizModel<VerifyCodePresenter> {

    //获取验证码样式
    public void verifyCodeStyle() {
        // The subscription is registered with the model base through addSubscribe.
        addSubscribe(DataManager
                .instance()
                .verifyCodeStyle()
                .subscribeWith(new ServerResponseObserver("verifyCodeStyleSuccess",
                        VerifyCodeStyleBean.class) {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast happens before the host check; the observer was told to produce
                        // VerifyCodeStyleBean.
                        VerifyCodeStyleBean verifyCodeStyleBean = (VerifyCodeStyleBean) o;
                        if (mPresenter == null || !mPresenter.isHostSurvival())
                            return;
                        VerifyCodePresenter verifyCodePresenter = (VerifyCodePresenter) mPresenter;
                        if (null == verifyCodeStyleBean) {
                            verifyCodePresenter.isGT3GeeTest = false;
                            verifyCodePresenter.showImageCodeDialog();
                            return;
                        }
                        int verifyCodeStyle = verifyCodeStyleBean.getVerifyCodeStyle();
                        // Example: style 3 with fallbackToImageCode false starts Geetest. Style 3
                        // after an onVerifyFailed, when the flag is true, opens the image dialog,
                        // and style 1 also opens the image dialog.
                        if (3 == verifyCodeStyle && !verifyCodePresenter.fallbackToImageCode) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("gt", verifyCodeStyleBean.getGt());
                                json.put("challenge", verifyCodeStyleBean.getChallenge());
                                json.put("success", 1);
                                json.put("new_captcha", verifyCodeStyleBean.isNewFailback());
                                verifyCodePresenter.isGT3GeeTest = true;
                                // geetestConfig is assigned before init because the callback's
                                // onButtonClick reads presenter.geetestConfig.
                                verifyCodePresenter.geetestConfig = GeetestConfigHelper.createConfig(new VerifyCodeGeetestCallback(verifyCodePresenter, json));
                                verifyCodePresenter.mGt3GeetestUtils.init(verifyCodePresenter.geetestConfig);
                                verifyCodePresenter.mGt3GeetestUtils.startCustomFlow();
                            } catch (JSONException e) {
                                ConsoleLogger.printMessage(e.getMessage());
                            }
                        } else {
                            //图形验证码样式
                            verifyCodePresenter.isGT3GeeTest = false;
                            verifyCodePresenter.showImageCodeDialog();
                        }
                    }

                    @Override
                    public void onErrorCode(String jsonObject) {
                        // A failed style request is logged and falls back to the image captcha.
                        if (mPresenter == null || !mPresenter.isHostSurvival())
                            return;
                        Rlog.d("verifyCodeStyleSuccess", "获取验证码样式失败");
                        VerifyCodePresenter verifyCodePresenter = (VerifyCodePresenter) mPresenter;
                        verifyCodePresenter.isGT3GeeTest = false;
                        verifyCodePresenter.showImageCodeDialog();
                    }

                    // Maintenance messages are ignored, and no captcha is opened.
                    @Override
                    public void onMaintainMessage(String maintainMsg) {
                    }
                }));
    }
}

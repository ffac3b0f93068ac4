/*
 * Asks the server which verify-code style to use for login and reports the outcome to the
 * presenter, but only while the presenter exists and its host is alive. The two strings given to
 * verifyCodeStyle are not sent to the server. The observer captures them and passes them unchanged
 * to the presenter's success or error callback, so the presenter can continue the login with them.
 */
package com.brivitor.sdk.user.biz.login.login_image_captcha;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;

public final class LoginImageCaptchaModel extends BaseActBizModel<LoginImageCaptchaPresenter> {
    /**
     * 获取验证码校验样式
     * @param userName
     * @param authCode
     */
    public final void verifyCodeStyle(final String userName, final String authCode) {
        addSubscribe(DataManager.instance().verifyCodeStyle()
                .subscribeWith(new ServerResponseObserver("verifyCodeStyle", VerifyCodeStyleBean.class) {
                    @Override
                    public final void onSuccess(Object o) {
                        // A null bean is forwarded as is, and the presenter treats a null bean as
                        // a fallback to the image captcha.
                        VerifyCodeStyleBean bean = (VerifyCodeStyleBean)o;
                        if (null != mPresenter && mPresenter.isHostSurvival()) {
                            mPresenter.verifyCodeStyleSuccess(bean, userName, authCode);
                        }
                    }

                    @Override
                    public final void onErrorCode(String message) {
                        if (null != mPresenter && mPresenter.isHostSurvival()) {
                            Rlog.d("verifyCodeStyle","获取验证码样式失败");
                            mPresenter.verifyCodeStyleError(userName, authCode);
                        }
                    }

                    @Override
                    public final void onMaintainMessage(String message) {
                        Rlog.d("verifyCodeStyleSuccess",message);
                        if (null != mPresenter && mPresenter.isHostSurvival()) {
                            // A maintenance message only ends the host's loading state; no captcha
                            // is shown.
                            mPresenter.onLoginOut();
                        }
                    }
                }));
    }
}

/*
 * Routes Geetest captcha events back to the verification presenter. A button click loads the
 * stored first-stage JSON into the presenter's config and starts verification. A dialog result
 * extracts challenge, seccode and validate and asks the activity to request the registration SMS
 * with type 3 and an empty image code. A failed verification dismisses the Geetest dialog, marks
 * the presenter to fall back to the image captcha, and opens that dialog unless one is already
 * added.
 */
package com.brivitor.sdk.user.biz.register.verify_code;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.util.GeetestConfigHelper.GeetestCallback;

import org.json.JSONObject;

final class VerifyCodeGeetestCallback extends GeetestCallback {
    /**
     * Built by the style-response handler with gt, challenge, success and new_captcha. It is only
     * applied when the user presses the Geetest button.
     */
    final JSONObject apiJson;
    final VerifyCodePresenter presenter;

    VerifyCodeGeetestCallback(VerifyCodePresenter verifyCodePresenter, JSONObject jsonObject) {
        presenter = verifyCodePresenter;
        apiJson = jsonObject;
    }

    @Override
    public void onDialogResult(String result) {
        try {
            // A parse failure is logged and no SMS request is made. A missing field yields null,
            // which is passed on as is.
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
            String challenge = jsonObject.getString("geetest_challenge");
            String seccode = jsonObject.getString("geetest_seccode");
            String validate = jsonObject.getString("geetest_validate");
            ((RegisterActivity) presenter.mHostActivity).getSMSWhileRegister("", challenge,
                    seccode, validate, 3);
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    @Override
    public void onVerifyFailed() {//验证失败
        if (null != presenter.mGt3GeetestUtils) {
            presenter.mGt3GeetestUtils.dismissGeetestDialog();
        }
        //切换到图片验证码
        presenter.fallbackToImageCode = true;
        presenter.isGT3GeeTest = false;
        if (presenter.mValidCodeDialog != null && presenter.mValidCodeDialog.isAdded()) {//如果存在图片验证码在，就不显示
            return;
        }
        presenter.showImageCodeDialog();

    }

    @Override
    public void onButtonClick() {
        try {
            presenter.geetestConfig.setApi1Json(apiJson);
            presenter.mGt3GeetestUtils.getGeetest();
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
    }
}

/*
 * Manages the captcha step that comes before the registration SMS is sent. It owns the Geetest
 * utility, created in onCreate and destroyed in onDestroy, and the image-code dialog. isGT3GeeTest
 * records which of the two is active so that success, dismiss and retry calls act on the right
 * one. getImageCapatch reads the SMS-request response and, when a captcha is needed, asks the
 * model for the style, which then starts Geetest or opens the image dialog. An image code goes to
 * the activity's SMS request as type 1, and a Geetest result as type 3.
 */
package com.brivitor.sdk.user.biz.register.verify_code;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.bean.SmsCaptchBean;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;
import com.brivitor.sdk.user.util.GeetestConfigHelper;
import com.brivitor.sdk.user.util.SmsCaptchaParser;

import org.json.JSONException;

public final class VerifyCodePresenter extends BaseActBizPresenter {


    /**
     * geetest config bean
     */
    GT3ConfigBean geetestConfig;

    /**
     * geetest utils
     */
    public GT3GeetestUtils mGt3GeetestUtils;

    /**
     * image code dialog
     */
    public CommValidCodeDialog mValidCodeDialog;

    /**
     * flag to fall back to image code
     */
    boolean fallbackToImageCode = false;

    /**
     * It is set true only when the Geetest flow starts and false whenever the image dialog is
     * opened.
     */
    public boolean isGT3GeeTest = false;

    public boolean isGT3GeeTest() {
        return isGT3GeeTest;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so the style callbacks that call init on it assume onCreate has already
        // run.
        mGt3GeetestUtils = new GT3GeetestUtils(mHostActivity);
    }

    @Override
    public BaseActBizModel getBizModel() {
        return new VerifyCodeModel();
    }

    public void verifyCodeStyle() {
        ((VerifyCodeModel) mModel).verifyCodeStyle();
    }

    /**
     * Each call builds a new dialog and replaces the stored reference. Because the dialog is not
     * cancelable, the user must confirm or the flow must dismiss it.
     */
    void showImageCodeDialog() {
        mValidCodeDialog = new CommValidCodeDialog();
        mValidCodeDialog.setOkClickeListener((imageCode, view) -> sendSmsWithImageCode(imageCode, view));
        mValidCodeDialog.setCancelable(false);
        ((RegisterActivity) mHostActivity).openDialog(mValidCodeDialog, mValidCodeDialog.getArgumentsBundle("点击确认你将收到一个免费短信验证码", 5));
    }

    private void sendSmsWithImageCode(String imageCode, View view) {

        // This gate is cleared just before the request below, which blocks a second send until the
        // activity allows one again.
        if (!((RegisterActivity) mHostActivity).isCanSendSms()) {
            return;
        }
        if ("".equals(imageCode)) {
            ToastHelper.show((mHostActivity.getString(R.string.user_must_fill_in_image_captcha)));
            return;
        }

        // isEmpty also rejects a null code.
        if (TextUtils.isEmpty(imageCode)) {
            ToastHelper.show((mHostActivity.getString(R.string.user_must_fill_in_image_captcha)));
            return;
        }
        /**
         * 发送获取验证码的请求
         */
        ((RegisterActivity) mHostActivity).setCanSendSms(false);
        ((RegisterActivity) mHostActivity).getSMSWhileRegister(imageCode, "", "", "", 1);
    }

    /**
     * Example: needValidCode 1 with bizCode 1102057 fetches the style and shows no toast;
     * needValidCode 1 with any other bizCode fetches the style and shows resultInfo. Any other
     * needValidCode only shows resultInfo, and a null parse result also shows resultInfo.
     */
    public void getImageCapatch(JSONObject jsonObject) {
        SmsCaptchBean smsCaptchBean = SmsCaptchaParser.parseSmsCaptcha(jsonObject);
        if (null != smsCaptchBean) {
            if (smsCaptchBean.getNeedValidCode() == 1) {    //=1需要获取图形验证码图片
                verifyCodeStyle();
                try {
                    if (jsonObject.getIntValue("bizCode") != 1102057) {
                        ToastHelper.show(jsonObject.getString("resultInfo"));
                    }
                } catch (Exception e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
            } else {  //不需要获取图形验证码
                ToastHelper.show(jsonObject.getString("resultInfo"));
            }
        } else {
            //服务器返回error信息
            ToastHelper.show(jsonObject.getString("resultInfo"));
        }
    }

    /**
     * Called once verification is done. It shows Geetest's success dialog when Geetest is active,
     * and otherwise closes the image dialog if it is attached.
     */
    public void verifyLeftComplete() {
        if (null != mGt3GeetestUtils && isGT3GeeTest) {
            mGt3GeetestUtils.showSuccessDialog();
        } else {//短信验证码弹出的弹框
            if (mValidCodeDialog != null && mValidCodeDialog.isAdded()) {
                mValidCodeDialog.dismiss();
            }
        }
    }

    public void dismissGeetestDialog() {
        if (null != mGt3GeetestUtils && isGT3GeeTest) {
            mGt3GeetestUtils.dismissGeetestDialog();
        }
    }

    /**
     * 图片验证码 请求error情况下，直接重新刷新验证码图片
     */
    public void imageVerifyAgain() {
        // Applies only to the image captcha: it marks the error, loads a new image, clears the
        // input and shows the keyboard.
        if (!isGT3GeeTest) {
            if (mValidCodeDialog != null && mValidCodeDialog.isAdded()) {
                //验证未成功再次请求验证
                mValidCodeDialog.verifyError();
                mValidCodeDialog.setImageCode();
                mValidCodeDialog.emptyImageCode();
                mValidCodeDialog.showSoftInput();
            }
        }
    }


    /**
     * Same refresh as imageVerifyAgain, but with an expiry toast instead of the error mark.
     */
    public void imageVerifyLost() {
        if (!isGT3GeeTest) {
            if (mValidCodeDialog != null && mValidCodeDialog.isAdded()) {
                //验证码失效，重新请求验证
                ToastHelper.show("验证码失效");
                mValidCodeDialog.setImageCode();
                mValidCodeDialog.emptyImageCode();
                mValidCodeDialog.showSoftInput();
            }
        }
    }

    /**
     * It makes the same decision as the model's style observer; Geetest uses the first-stage JSON
     * that VerifyCodeGeetestCallback keeps.
     */
    public void verifyCodeStyleSuccess(VerifyCodeStyleBean verifyCodeStyleBean) {
        if (null == verifyCodeStyleBean) {
            isGT3GeeTest = false;
            showImageCodeDialog();
            return;
        }
        int verifyCodeStyle = verifyCodeStyleBean.getVerifyCodeStyle();
        if (3 == verifyCodeStyle && !fallbackToImageCode) {
            try {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("gt", verifyCodeStyleBean.getGt());
                json.put("challenge", verifyCodeStyleBean.getChallenge());
                json.put("success", 1);
                json.put("new_captcha", verifyCodeStyleBean.isNewFailback());
                isGT3GeeTest = true;
                geetestConfig = GeetestConfigHelper.createConfig(new VerifyCodeGeetestCallback(this, json));
                mGt3GeetestUtils.init(geetestConfig);
                mGt3GeetestUtils.startCustomFlow();
            } catch (JSONException e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        } else {
            //图形验证码样式
            isGT3GeeTest = false;
            showImageCodeDialog();
        }
    }


    /**
     * Any failure to learn the style falls back to the image captcha.
     */
    public void verifyCodeStyleError() {
        isGT3GeeTest = false;
        showImageCodeDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Geetest utility, which exists only if onCreate ran.
        if (mGt3GeetestUtils != null) {
            mGt3GeetestUtils.destory();
        }
    }

}

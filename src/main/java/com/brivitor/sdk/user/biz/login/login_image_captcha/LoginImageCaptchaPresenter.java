/*
 * Decides which captcha guards a login and runs it, once the model reports the server's
 * verify-code style. Style 3 starts a Geetest GT3 flow unless GT3 has been disabled; every other
 * outcome opens an image captcha dialog. Both paths end by building a CheckLoginRequestBean,
 * storing it on the LoginActivity host and calling authCode(""). The gt3Disabled and isGT3GeeTest
 * flags are shared across calls, and the dismiss and success helpers act on the GT3 dialog
 * according to them. onCreate must run before verifyCodeStyleSuccess, because it creates the GT3
 * helper that the GT3 branch uses.
 */
package com.brivitor.sdk.user.biz.login.login_image_captcha;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.utils.dialog.DialogHelper;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.VerifyCodeStyleBean;
import com.brivitor.sdk.user.util.GeetestConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginImageCaptchaPresenter extends BaseActBizPresenter {
    public GT3GeetestUtils mGt3GeetestUtils;
    public CommValidCodeDialog mCommValidCodeDialog;
    /**
     * Set only in onVerifyFailed and never cleared here, so after one failed GT3 check this
     * presenter always falls back to the image captcha.
     */
    boolean gt3Disabled = false;//是否禁用gt3
    GT3ConfigBean geeTestConfig;
    /**
     * True only after a GT3 flow has started; each image captcha path sets it back to false.
     */
    public boolean isGT3GeeTest = false;

    @Override
    public final BaseActBizModel getBizModel() {
        return new LoginImageCaptchaModel();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the host activity and released again in onDestroy.
        mGt3GeetestUtils = new GT3GeetestUtils(mHostActivity);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mGt3GeetestUtils != null) {
            mGt3GeetestUtils.destory();
        }
    }

    public final void verifyCodeStyle(String name, String pwd) {
        ((LoginImageCaptchaModel) mModel).verifyCodeStyle(name, pwd);
    }

    /**
     * If the image dialog is already showing, it is refreshed in place (new image, error state,
     * empty input, keyboard) instead of opening a second one.
     */
    public final void showValidCodeDialog(String userName, String signPwd, String authCode) {
        if (null != mCommValidCodeDialog && mCommValidCodeDialog.getDialog() != null && mCommValidCodeDialog.getDialog().isShowing()) {
            mCommValidCodeDialog.setImageCode();
            mCommValidCodeDialog.verifyError();
            //清空验证码并且显示键盘
            mCommValidCodeDialog.emptyImageCode();
            mCommValidCodeDialog.showSoftInput();
        } else {
            getImageCaptcha(userName, signPwd, authCode);
        }
    }

    /**
     * Closes both captcha UIs whatever isGT3GeeTest says, unlike dismissGeetestDialog.
     */
    public final void dismissValidCodeDialog() {
        if (null != mCommValidCodeDialog && mCommValidCodeDialog.getDialog() != null && mCommValidCodeDialog.getDialog().isShowing()) {
            mCommValidCodeDialog.dismiss();
        }
        if (null != mGt3GeetestUtils) {
            mGt3GeetestUtils.dismissGeetestDialog();
        }

    }

    public final void dismissGeetestDialog(){
        if (null != mGt3GeetestUtils && isGT3GeeTest) {
            mGt3GeetestUtils.dismissGeetestDialog();
        }
    }
    public final void checkGT3GeeTestAndShowSuccessDialog(){
        if (isGT3GeeTest && mGt3GeetestUtils != null) {
            mGt3GeetestUtils.showSuccessDialog();
        }
    }

    /**
     * 获取验证码样式成功
     * @param verifyCodeStyleBean
     * @param name
     * @param pwd
     */
    public final void verifyCodeStyleSuccess(VerifyCodeStyleBean verifyCodeStyleBean, String name, String pwd) {
        // With no style from the server, the image captcha is used. The host's username is the
        // login name, name goes on as the sign password and pwd as the auth code.
        if(verifyCodeStyleBean == null){
            isGT3GeeTest = false;
            getImageCaptcha(((LoginActivity)mHostActivity).getUsername(), name, pwd);
            return;
        }else if(verifyCodeStyleBean.getVerifyCodeStyle() == 3 && !gt3Disabled){
            try {
                // Builds the first-step JSON from the server's gt and challenge, with success
                // fixed at 1. It is attached to the config only when the GT3 button is clicked.
                JSONObject api1Json = new JSONObject();
                api1Json.put("gt", verifyCodeStyleBean.getGt());
                api1Json.put("challenge", verifyCodeStyleBean.getChallenge());
                api1Json.put("success", 1);
                api1Json.put("new_captcha", verifyCodeStyleBean.isNewFailback());

                // These are captured as finals because the callbacks run later; here name holds
                // the sign password and pwd the auth code.
                final String username = ((LoginActivity)mHostActivity).getUsername();
                final String signPwd = name;
                final String authCode = pwd;
                geeTestConfig = GeetestConfigHelper.createConfig(new GeetestConfigHelper.GeetestCallback() {
                    @Override
                    public final void onDialogResult(String result) {
                        Rlog.d("Login", "GT3BaseListener-->onDialogResult-->" + result);
                        try {
                            // Reads the three geetest_ fields from the dialog result. Any
                            // exception is only logged, and then no login request is stored.
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                            String challenge = jsonObject.getString("geetest_challenge");
                            String seccode = jsonObject.getString("geetest_seccode");
                            String validate = jsonObject.getString("geetest_validate");

                            CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
                            requestBean.setUserName(username);
                            requestBean.setSignPwd(signPwd);
                            requestBean.setAuthCode(authCode);
                            requestBean.setThirdType(0);
                            // Style 3 pairs with challenge, seccode and validate, just as style 1
                            // pairs with validCode in submitCaptchaLogin.
                            requestBean.setVerifyCodeStyle(3);
                            requestBean.setChallenge(challenge);
                            requestBean.setSeccode(seccode);
                            requestBean.setValidate(validate);
                            requestBean.setFragmentActivity(mHostActivity);
                            // The hand-off is skipped if the activity is gone, so a late callback
                            // does not touch a finished screen.
                            if (LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                                ((LoginActivity)mHostActivity).setLoginUserNameRequestBean(requestBean);
                                ((LoginActivity)mHostActivity).authCode("");
                            }
                        } catch (Exception e) {
                            ConsoleLogger.printMessage(e.getMessage());
                        }
                    }

                    @Override
                    public final void onVerifyFailed() {
                        if (mGt3GeetestUtils != null) {
                            mGt3GeetestUtils.dismissGeetestDialog();//关闭gt3窗口
                        }
                        // The GT3 window is closed even when the host is gone; only a live host
                        // disables GT3 and reopens the same credentials with the image captcha.
                        if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) return;//判断宿主是否存活
                        gt3Disabled = true;
                        isGT3GeeTest = false;
                        getImageCaptcha(((LoginActivity)mHostActivity).getUsername(), signPwd, authCode);
                    }

                    @Override
                    public final void onButtonClick() {
                        try {
                            // The first-step JSON is attached only at click time, then getGeetest
                            // starts the GT3 check.
                            geeTestConfig.setApi1Json(api1Json);
                            mGt3GeetestUtils.getGeetest();
                        } catch (Exception e) {
                        }
                    }
                });
                // A JSONException while building the payload skips init, the flow start and the
                // flag, and is only logged.
                mGt3GeetestUtils.init(geeTestConfig);
                mGt3GeetestUtils.startCustomFlow();
                isGT3GeeTest = true;
            } catch (JSONException e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        }else{
            isGT3GeeTest = false;
            getImageCaptcha(((LoginActivity)mHostActivity).getUsername(), name, pwd);
        }
        ((LoginActivity) mHostActivity).endLoad();
    }

    /**
     * 获取验证码样式失败
     * @param name
     * @param pwd
     */
    public final void verifyCodeStyleError(String name, String pwd) {
        //获取验证码样式失败就走默认方式
        getImageCaptcha(((LoginActivity)mHostActivity).getUsername(), name, pwd);
        // Marks the image path, so the GT3-only helpers such as
        // checkGT3GeeTestAndShowSuccessDialog do nothing.
        isGT3GeeTest = false;
        ((LoginActivity) mHostActivity).endLoad();
    }

    /**
     * Called on a maintenance message; it only stops the host's loading state.
     */
    public final void onLoginOut() {
        ((LoginActivity) mHostActivity).endLoad();
    }

    public final void getImageCaptcha(String username, String name, String pwd) {
        // Always creates a new dialog and replaces the field, so a later showValidCodeDialog
        // refreshes this instance.
        mCommValidCodeDialog = new CommValidCodeDialog();
        //设置点击事件
        mCommValidCodeDialog.setOkClickeListener((part, view) -> {
            // The typed code arrives as part. Arguments map to submitCaptchaLogin as name, pwd and
            // authCode, so username is the login name, name the sign password and pwd the auth
            // code.
            submitCaptchaLogin(username, name, pwd, part, view);
        });
        //设置关闭事件
        mCommValidCodeDialog.setonDismissListener(() -> {
            // Any dismissal of the dialog re-enables login on a live host.
            enableLogin();
        });
        mCommValidCodeDialog.setCancelable(false);
        DialogHelper.showDialog(mHostActivity, mCommValidCodeDialog, mCommValidCodeDialog.getArgumentsBundle(null, 1));
        //清空验证码并且显示键盘
        mCommValidCodeDialog.emptyImageCode();
        mCommValidCodeDialog.showSoftInput();

    }

    /**
     * 提交图像验证码登录
     *
     * @param name      用户名
     * @param pwd       密码
     * @param authCode  授权码
     * @param validCode 图像验证码
     */
    private void submitCaptchaLogin(String name, String pwd, String authCode, String validCode, View view) {
        // An empty code only shows a toast, and no request is built.
        if (TextUtils.isEmpty(validCode)) {
            ToastHelper.show(((LoginActivity)mHostActivity).getResources().getString(R.string.user_must_fill_in_image_captcha));
        } else {
            CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
            requestBean.setUserName(name);
            requestBean.setSignPwd(pwd);
            requestBean.setAuthCode(authCode);
            requestBean.setThirdType(0);
            requestBean.setValidCode(validCode);
            // Style 1 marks an image-code login whose answer is carried in validCode.
            requestBean.setVerifyCodeStyle(1);
            requestBean.setFragmentActivity(mHostActivity);
            if (LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                ((LoginActivity)mHostActivity).setLoginUserNameRequestBean(requestBean);
                ((LoginActivity)mHostActivity).authCode("");
            }
        }
    }
    /**
     * 使能登录按钮
     */
    private void enableLogin() {
        // Skipped when the host activity is no longer alive.
        if (LifeCycleChecker.isActivitySurvival(mHostActivity)) {
            ((LoginActivity)mHostActivity).setCanLogin(true);
        }
    }

}

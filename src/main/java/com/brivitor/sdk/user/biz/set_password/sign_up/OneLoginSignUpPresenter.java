/*
 * Presenter for the sign-up step on the set-password screen. It validates the new password and
 * submits registration through SignUpModel. On success it logs in through the activity's
 * CheckLoginPresenter2; on failure it shows the error and closes the screen. Within this class,
 * the public canChange flag is set false on submit and set back to true only on the ordinary
 * failure path of setPwdFail.
 */
package com.brivitor.sdk.user.biz.set_password.sign_up;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.dialog.NewCommonDialog;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.uiutil.FragmentUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.SetPasswordActivity;

public final class OneLoginSignUpPresenter extends BaseActBizPresenter {
    public boolean canChange=true;

    public final void oneLoginSignUp(String mobile, String verCode, String password, String machineCode) {

        // An empty password is rejected before the format check.
        if ("".equals(password)) {
            ToastHelper.show(((SetPasswordActivity) mHostActivity).getResources().getString(R.string.user_must_fill_in_password));
            return;
        }
        if (!StringHelper.checkPassWordNO(password)) {
            ToastHelper.show(((SetPasswordActivity) mHostActivity).getResources().getString(R.string.user_check_password_number));
            return;
        }

        // While a request is pending, further submissions are ignored without any message.
        if (canChange) {
            canChange=false;
            ((SetPasswordActivity) mHostActivity).starLoad("注册中");
            ((SignUpModel) mModel).oneLoginSignUp(mobile, verCode, password, machineCode);
        }

    }

    public final void setPwdSuccess(JSONObject data) {
        // The server's resultInfo text is shown as it is.
        ToastHelper.show(data.getString("resultInfo"));
        ((SetPasswordActivity) mHostActivity).starLoad("注册成功,正在为您登录...");
        SetPasswordActivity hostActivity = (SetPasswordActivity) mHostActivity;
        // Without a network connection, the login step is skipped and the screen closes as not
        // logged in.
        if (!AbstractNetworkHelper.isConnected(hostActivity)) {
            hostActivity.loadingUtils.successLoad();
            hostActivity.finishLogin(false);
            return;
        }
        // Logs in with the activity's stored mobile and new password, not the values passed to
        // oneLoginSignUp.
        hostActivity.mCheckLoginPresenter.login(hostActivity.mobile, hostActivity.newPassword);
    }

    public final void setPwdFail(ErrorBean errorBean) {
        // A null errorBean, which SignUpModel.onFailure sends, skips straight to the generic
        // close.
        if(errorBean!=null){
            //授权失效
            if(errorBean.getResultCode()==1102070) {
                NewCommonDialog dialog=new NewCommonDialog();
                dialog.isNeedTitle(false);
                dialog.isContentCenter(true);
                dialog.isNeedCancel(false);
                dialog.setCancelable(false);
                dialog.setOkClickeListener(() -> resetAndFinishLogin());
                FragmentUtil.openDialog(((SetPasswordActivity)mHostActivity).getSupportFragmentManager
                        (),dialog, dialog.getArgumentsBundle("","授权已失效，请返回并重新授权","确定",""));
                return;

            }
            // An empty server message shows no toast.
            if(!TextUtils.isEmpty(errorBean.getErrorMsg())) {
                ToastHelper.show(errorBean.getErrorMsg());
            }
        }
        ((SetPasswordActivity) mHostActivity).successLoad();
        // Re-enables submission before the screen is closed.
        canChange=true;
        ((SetPasswordActivity)mHostActivity).finishLogin(false);
    }

    @Override
    public final BaseActBizModel getBizModel() {
        return new SignUpModel();
    }

    private void resetAndFinishLogin() {
        ((SetPasswordActivity) mHostActivity).successLoad();
        ((SetPasswordActivity) mHostActivity).finishLogin(false);
    }
}

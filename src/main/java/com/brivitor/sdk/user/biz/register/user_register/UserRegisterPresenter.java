/*
 * Drives the registration screen and assumes its host is a RegisterActivity. The code typed into
 * the verification input is tracked, and the register button is enabled only while that code is
 * complete. userRegister validates the input before it sends the request. RegisterObserver then
 * routes the result back to registerSuccess, registerFail or registerErrorCode. On success the
 * activity goes on to log in; on one error code the code input is cleared and the keyboard is
 * reopened after a delay.
 */
package com.brivitor.sdk.user.biz.register.user_register;

import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ResultCodeHandler;
import com.brivitor.sdk.base.widget.VerificationCodeInputView;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class UserRegisterPresenter extends BaseActBizPresenter {

    /**
     * Holds the complete code from the input view and is reset to "" when the input is cleared;
     * userRegister will not send while it is null or empty.
     */
    public String experimentalCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RegisterActivity) mHostActivity).mVcivCode.setOnInputListener(new VerificationCodeInputView.InputListener() {
            @Override
            public void onInputComplete(String vericode) {
                experimentalCode = vericode;
                ((RegisterActivity) mHostActivity).mRegisterLogin.setEnabled(true);
                ((RegisterActivity) mHostActivity).mRegisterLogin.setBackgroundResource(R.drawable.basic_common_red_button_bg);
            }

            @Override
            public void onInputCleared() {
                experimentalCode = "";
                ((RegisterActivity) mHostActivity).mRegisterLogin.setEnabled(false);
                ((RegisterActivity) mHostActivity).mRegisterLogin.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
            }
        });
    }

    @Override
    public BaseActBizModel getBizModel() {
        return new UserRegisterModel();
    }

    /**
     * Checks run in this order: network, non-empty phone number, mobile-number format, SMS code.
     * The first one that fails shows a toast and returns without sending a request. The password
     * is passed through without any check here.
     */
    public void userRegister(String phoneNumber, String pwd) {
        if (!AbstractNetworkHelper.isConnected(mHostActivity)) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_no_available_network));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_must_fill_in_phone_number));
            return;
        }
        /*将输入的用户名进行正则表达式判断*/
        if (!StringHelper.isMobileNO(phoneNumber)) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_check_phone_number));
            return;
        }
        if (TextUtils.isEmpty(experimentalCode)) {
            ToastHelper.show(((RegisterActivity) mHostActivity).getString(R.string.user_must_fill_in_sms_captcha));
            return;
        }
        ((RegisterActivity) mHostActivity).starLoad("注册中");
        //进行注册操作
        DataManager.instance().register(phoneNumber, experimentalCode, pwd, "1", PhoneMessageUtil.getPhoneImei(SingletonHolder.APPLICATION))
                .subscribe(new RegisterObserver((UserRegisterModel) mModel, "register"));

    }

    /**
     * The loading dialog stays open with new text because a login follows. The credentials are
     * read from the activity, not from the arguments given to userRegister.
     */
    public void registerSuccess(JSONObject jsonObject) {
        ToastHelper.show(jsonObject.getString("resultInfo"));
        ((RegisterActivity) mHostActivity).starLoad("注册成功,正在为您登录...");
        ((RegisterActivity) mHostActivity).performLogin(((RegisterActivity) mHostActivity).getUserName(),
                ((RegisterActivity) mHostActivity).getPassWord());
    }

    public void registerFail(String errorMsg) {
        ((RegisterActivity) mHostActivity).endLoad();
        ToastHelper.show(errorMsg);
    }

    public void registerErrorCode(JSONObject jsonObject) {
        ((RegisterActivity) mHostActivity).endLoad();//dismiss dialog;
        ToastHelper.show(jsonObject.getString("resultInfo"));
        // When handleResultCode returns true the activity is finished, but the bizCode check below
        // still runs.
        if (ResultCodeHandler.handleResultCode(mHostActivity, jsonObject)) {
            ((RegisterActivity) mHostActivity).finish();
        }
        // fastjson's getIntValue gives 0 when bizCode is absent, so a missing code skips the
        // branch below.
        int codeInt = jsonObject.getIntValue("bizCode");
        if (codeInt == 1101009 && ((RegisterActivity) mHostActivity).mVcivCode != null) {
            ((RegisterActivity) mHostActivity).mVcivCode.clear();
            //重新焦点放置在输入框
            Timer timer = new Timer(true);
            ShowKeyboardTask task = new ShowKeyboardTask(this);
            // The task keeps a reference to its timer so that it can cancel the timer itself after
            // its single run.
            task.timer = timer;
            timer.schedule(task, 1998);
        }
    }

    /**
     * Reopens the soft keyboard on the code input after the delayed clear. It runs on the timer's
     * own thread.
     */
    private static final class ShowKeyboardTask extends TimerTask {
        final UserRegisterPresenter presenter;
        Timer timer;


        ShowKeyboardTask(UserRegisterPresenter userRegisterPresenter) {
            presenter = userRegisterPresenter;
        }

        @Override
        public void run() {
            // Cancelling here ends the timer's background thread, because no further runs are
            // scheduled.
            if (timer != null) {
                timer.cancel();
            }
            // If the input view is gone, the task returns without showing the keyboard.
            if (((RegisterActivity) presenter.mHostActivity).mVcivCode == null)
                return;

            InputMethodManager imm = (InputMethodManager) ((RegisterActivity) presenter.mHostActivity).mVcivCode.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.showSoftInput(((RegisterActivity) presenter.mHostActivity).mVcivCode, 0);
        }
    }


}

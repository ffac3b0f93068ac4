/*
 * Declares the restore-password presenter contract bound to RestorePasswordActivity: sending an
 * SMS code with captcha fields, resetting the password with the received code, and fetching the
 * verification-code style.
 */
package com.brivitor.sdk.user.biz.a.a;

import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.user.activity.RestorePasswordActivity;

public abstract class RestorePasswordPresenter extends AbsPresenter<RestorePasswordActivity> {

    public abstract void sendSms(String mobilePhone, String verificationCode,
                                 String challenge, String secCode, String validate,
                                 int verifyCodeStyle);

    public abstract void resetPassword(String userName, String verificationCode,
                                       String password, String repeatPassword);

    public abstract void verifyCodeStyle();
}

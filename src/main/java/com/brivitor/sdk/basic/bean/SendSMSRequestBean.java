/*
 * Mutable parameter holder for an SMS code request: phone number, business code, code style, a
 * typed verification code, the challenge, validate and secCode strings, a session id and a user
 * id.
 */
package com.brivitor.sdk.basic.bean;

/**
 * 发送短信验证码的请求参数，按 smsBusinessCode 取用
 */
public class SendSMSRequestBean {

    /**
     * Every field starts as null, and userId as 0, until it is set; nothing in this class
     * validates a value or checks fields against one another.
     */
    private String mobilePhone;
    private String smsBusinessCode;
    private String verifyCodeStyle;
    private String verificationCode;
    private String challenge;
    private String validate;
    private String secCode;
    private String sessionId;
    private int userId;

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getSmsBusinessCode() {
        return smsBusinessCode;
    }

    public void setSmsBusinessCode(String smsBusinessCode) {
        this.smsBusinessCode = smsBusinessCode;
    }

    public String getVerifyCodeStyle() {
        return verifyCodeStyle;
    }

    public void setVerifyCodeStyle(String verifyCodeStyle) {
        this.verifyCodeStyle = verifyCodeStyle;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getSecCode() {
        return secCode;
    }

    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    /**
     * sessionId and userId have getters but no setters, and no code in this class assigns them, so
     * an instance filled only through the setters reports null and 0 for them.
     */
    public String getSessionId() {
        return sessionId;
    }

    public int getUserId() {
        return userId;
    }
}

/*
 * Mutable holder for a failed login's result code, error code and message, each with a plain
 * getter and setter.
 */
package com.brivitor.sdk.user.bean;

/**
 * 登录失败信息，交给 LoginBriviTorCallback.onError
 */
public class LoginErrorBean {

    /**
     * Both int codes read as 0 until a setter is called.
     */
    private int resultCode;
    private int errorCode;
    private String errorMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

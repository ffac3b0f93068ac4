/*
 * Plain holder that pairs an int result code with a message string, set through setters and read
 * through getters.
 */
package com.brivitor.sdk.basic.bean;

/**
 * 请求错误信息：结果码与提示文案
 */
public class ErrorBean {

    private int resultCode;
    private String errorMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

/*
 * Holds a single message string with a getter and a setter.
 */
package com.brivitor.sdk.basic.bean;

/**
 * 系统维护/令牌过期时 authCode 接口返回的提示
 */
public class MaintainBean {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

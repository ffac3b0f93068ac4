// Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk): only the members this app calls.
package com.geetest.sdk;

/** Failure passed to GT3Listener.onFailed. */
public class GT3ErrorBean {
    public String errorCode;
    public String errorDesc;

    public GT3ErrorBean(String errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        return "GT3ErrorBean{" + errorCode + ", " + errorDesc + "}";
    }
}

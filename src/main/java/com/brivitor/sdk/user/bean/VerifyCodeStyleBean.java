/*
 * Read-only holder for a verification style number, the gt and challenge strings and a newFailback
 * flag. Nothing in this class sets them.
 */
package com.brivitor.sdk.user.bean;

/**
 * 验证码样式：3 为极验滑动验证（附 gt、challenge），其他为图形验证码
 */
public class VerifyCodeStyleBean {

    private int verifyCodeStyle;
    private String gt;
    private String challenge;
    private boolean newFailback;

    public int getVerifyCodeStyle() {
        return verifyCodeStyle;
    }

    public String getGt() {
        return gt;
    }

    public String getChallenge() {
        return challenge;
    }

    public boolean isNewFailback() {
        return newFailback;
    }
}

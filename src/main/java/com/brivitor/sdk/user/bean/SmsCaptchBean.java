/*
 * Holds two integer values for an SMS code request, needValidCode and smsCountDown, set through
 * the constructor and changeable afterwards.
 */
package com.brivitor.sdk.user.bean;

public class SmsCaptchBean {

    /**
     * needValidCode : 0
     * smsCountDown : 0
     */

    private int needValidCode;
    private int smsCountDown;

    /**
     * No no-argument constructor is declared, so every instance needs both values up front.
     */
    public SmsCaptchBean(int needValidCode, int smsCountDown) {
        this.needValidCode = needValidCode;
        this.smsCountDown = smsCountDown;
    }

    public int getNeedValidCode() {
        return needValidCode;
    }

    public void setNeedValidCode(int needValidCode) {
        this.needValidCode = needValidCode;
    }

    public int getSmsCountDown() {
        return smsCountDown;
    }

    public void setSmsCountDown(int smsCountDown) {
        this.smsCountDown = smsCountDown;
    }
}

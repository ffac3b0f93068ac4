/*
 * Holds one payment option as plain mutable state: its code, type, display names, description,
 * logo, auto-renewal settings, tip text and balance, each reached through a getter and setter with
 * no checks. It is Serializable, so it can be passed or stored whole, and the constants list the
 * code strings that payModeCode can be compared against.
 */
package com.brivitor.sdk.basic.bean;

import java.io.Serializable;

/**
 * 支付方式
 */
public class PayMode implements Serializable {

    /**
     * Known values for payModeCode; nothing in this class makes payModeCode hold one of them.
     */
    public static final String MODE_CODE_WALLET = "RF_WALLET";
    public static final String MODE_CODE_WX = "TENPAY";
    public static final String MODE_CODE_UNIONPAY = "UNIONPAY_PAY";
    public static final String MODE_CODE_BAIDU = "BAIDU_PAY";
    public static final String MODE_CODE_ALI = "ALIPAY";

    /**
     * Index of this option; it stays 0 until set, as every int field here does.
     */
    private int position; // 索引
    /**
     * Kept as a String, not a boolean, so callers compare its text rather than test it directly.
     */
    private String isDefault; // 默认
    private String payModeCode; // 支付方式的编码
    private String payType; // 支付方式的类型
    private String payTypeName; // 支付方式类型的名称
    private String payModeName; // 支付方式名称
    private String payModeDesc; // 支付方式的描述
    private String payModePhoto; // 支付方式的logo
    /**
     * An int type code that sits beside autoRenewalSelected: this one says which kind of renewal
     * is offered, the boolean records whether the user has ticked it.
     */
    private int autoRenewal; // 自动续费类型
    private boolean autoRenewalSelected; // 自动续费是否选中
    private String tips; // 提示信息
    /**
     * Whole-number balance; any unit or scale is left to the code that fills it.
     */
    private int balance; // 余额

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getPayModeCode() {
        return payModeCode;
    }

    public void setPayModeCode(String payModeCode) {
        this.payModeCode = payModeCode;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getPayModeName() {
        return payModeName;
    }

    public void setPayModeName(String payModeName) {
        this.payModeName = payModeName;
    }

    public String getPayModeDesc() {
        return payModeDesc;
    }

    public void setPayModeDesc(String payModeDesc) {
        this.payModeDesc = payModeDesc;
    }

    public String getPayModePhoto() {
        return payModePhoto;
    }

    public void setPayModePhoto(String payModePhoto) {
        this.payModePhoto = payModePhoto;
    }

    public int getAutoRenewal() {
        return autoRenewal;
    }

    public void setAutoRenewal(int autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public boolean isAutoRenewalSelected() {
        return autoRenewalSelected;
    }

    public void setAutoRenewalSelected(boolean autoRenewalSelected) {
        this.autoRenewalSelected = autoRenewalSelected;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}

/*
 * Gathers the inputs for a login check: account name and password fields, codes and tokens for
 * third-party sign-in, captcha results, an SMS code, the device model, and the Fragment or
 * FragmentActivity the check belongs to. Callers fill it through setters and read it back through
 * getters. The one piece of logic is that setFragmentActivity also raises the isActivity flag, so
 * isActivity() reports whether an activity host was supplied.
 */
package com.brivitor.sdk.user.bean;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class CheckLoginRequestBean {

    /**
     * Starts false and is set only by setFragmentActivity; nothing resets it, so once an activity
     * has been set the flag stays true even if a fragment is set later.
     */
    private boolean isActivity = false;

    private Fragment fragment;
    private FragmentActivity fragmentActivity;
    /**
     * Most request strings start as an empty string, so their getters return "" until set;
     * challenge through checkLoginType, smsCode and baiDuCode start as null instead.
     */
    private String signPwd = "";
    private String userName = "";
    private String authCode = "";
    private String validCode = "";
    private String padUnique = "";
    private String weixinCode = "";
    private String weiboUid = "";
    private String weiboTocken = "";
    private String qqopenid = "";
    private String qqTocken = "";
    /**
     * 0 matches none of the WECHAT, QQ, WEIBO or BAIDU constants, so an unset bean has no
     * third-party type.
     */
    private int thirdType = 0;
    private String mobileModel = "";
    private String opid = "";
    private String isAuto = "";

    private String challenge;
    private String seccode;
    private String validate;
    private int verifyCodeStyle;
    private String geetestProcessId;
    private String geetestToken;
    private String geetestAuthcode;
    private String checkLoginType;


    /**
     * Values for thirdType; setThirdType accepts any int and does not check it against these.
     */
    public static final int WECHAT = 1;
    public static final int QQ = 2;
    public static final int WEIBO = 3;
    public static final int BAIDU = 4;

    private String smsCode;

    /**
     * Fills mobileModel from Build.MODEL with an empty-string fallback, so the field is not null
     * right after construction; setMobileModel can still replace it.
     */
    public CheckLoginRequestBean() {
        if (Build.MODEL != null) {
            mobileModel = Build.MODEL;
        } else {
            mobileModel = "";
        }
    }

    private String baiDuCode;

    public String getSignPwd() {
        return signPwd;
    }

    public void setSignPwd(String signPwd) {
        this.signPwd = signPwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getPadUnique() {
        return padUnique;
    }

    public void setPadUnique(String padUnique) {
        this.padUnique = padUnique;
    }

    public String getWeixinCode() {
        return weixinCode;
    }

    public void setWeixinCode(String weixinCode) {
        this.weixinCode = weixinCode;
    }

    public String getWeiboUid() {
        return weiboUid;
    }

    public void setWeiboUid(String weiboUid) {
        this.weiboUid = weiboUid;
    }

    public String getWeiboTocken() {
        return weiboTocken;
    }

    public void setWeiboTocken(String weiboTocken) {
        this.weiboTocken = weiboTocken;
    }

    public String getQqopenid() {
        return qqopenid;
    }

    public void setQqopenid(String qqopenid) {
        this.qqopenid = qqopenid;
    }

    public String getQqTocken() {
        return qqTocken;
    }

    public void setQqTocken(String qqTocken) {
        this.qqTocken = qqTocken;
    }

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Leaves isActivity as it is, so a bean given both a fragment and an activity still reports
     * true.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getSeccode() {
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public int getVerifyCodeStyle() {
        return verifyCodeStyle;
    }

    public void setVerifyCodeStyle(int verifyCodeStyle) {
        this.verifyCodeStyle = verifyCodeStyle;
    }

    public String getGeetestProcessId() {
        return geetestProcessId;
    }

    public void setGeetestProcessId(String geetestProcessId) {
        this.geetestProcessId = geetestProcessId;
    }

    public String getGeetestToken() {
        return geetestToken;
    }

    public void setGeetestToken(String geetestToken) {
        this.geetestToken = geetestToken;
    }

    public String getGeetestAuthcode() {
        return geetestAuthcode;
    }

    public void setGeetestAuthcode(String geetestAuthcode) {
        this.geetestAuthcode = geetestAuthcode;
    }

    public String getCheckLoginType() {
        return checkLoginType;
    }

    public void setCheckLoginType(String checkLoginType) {
        this.checkLoginType = checkLoginType;
    }

    public String getBaiDuCode() {
        return baiDuCode;
    }

    public void setBaiDuCode(String baiDuCode) {
        this.baiDuCode = baiDuCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * True once setFragmentActivity has been called at least once.
     */
    public boolean isActivity() {
        return isActivity;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    /**
     * The flag is raised before the activity is stored, and passing null still marks the bean as
     * having an activity host.
     */
    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        isActivity = true;
        this.fragmentActivity = fragmentActivity;
    }
}

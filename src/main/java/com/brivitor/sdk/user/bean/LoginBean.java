/*
 * Holds a login result with getters and setters for each field: the user id and phone, access and
 * refresh tokens with an expiry given as text, session identifiers, app update details, coupon
 * status text and a group of taste-application values.
 */
package com.brivitor.sdk.user.bean;

import android.text.TextUtils;

public class LoginBean {

    private long userId;
    private String mobilePhone;
    private int isClosePictureByDay;
    /**
     * accessToken starts as an empty string, while the other string fields start as null.
     */
    private String accessToken = "";
    private int isFirstLogin;
    private String opid;
    private String versionDesc;
    /**
     * updateMust, updateUrl, versionCode and versionDesc travel together as update details; the
     * bean stores them without reading them.
     */
    private int updateMust;
    private String updateUrl;
    private String versionCode;
    private String getCounpStatus;//获取优惠券状态
    /**
     * Kept as a String here, unlike the long expiresIn in AccountSyncBean.
     */
    private String expiresIn;//token 到期时间
    private String getCounpTips;//获取优惠券提示文案
    private String refreshToken;//refresh token
    /**
     * session and sessionId both hold a session identifier; getSessionId prefers sessionId.
     */
    private String session;
    private String sessionId;//session id
    /**
     * Starts at 1, where the other int fields start at 0.
     */
    private int isApplyTaste = 1;
    private int autoBindTaste;
    private int applyTasteStatus;
    private String applyTasteInfo;
    private String oneSignUpCode;

    public String getSessionId() {
        // Falls back to session when sessionId is null or empty, since TextUtils.isEmpty treats
        // the two alike. Example: sessionId "" with session "s1" returns "s1"; when both are
        // unset, session's null is returned.
        return TextUtils.isEmpty(sessionId) ? session : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIsClosePictureByDay() {
        return isClosePictureByDay;
    }

    public void setIsClosePictureByDay(int isClosePictureByDay) {
        this.isClosePictureByDay = isClosePictureByDay;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getIsFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(int isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }


    public int getIsApplyTaste() {
        return isApplyTaste;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public void setIsApplyTaste(int isApplyTaste) {
        this.isApplyTaste = isApplyTaste;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getUpdateMust() {
        return updateMust;
    }

    public void setUpdateMust(int updateMust) {
        this.updateMust = updateMust;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getGetCounpStatus() {
        return getCounpStatus;
    }

    public void setGetCounpStatus(String getCounpStatus) {
        this.getCounpStatus = getCounpStatus;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getGetCounpTips() {
        return getCounpTips;
    }

    public void setGetCounpTips(String getCounpTips) {
        this.getCounpTips = getCounpTips;
    }

    public int getAutoBindTaste() {
        return autoBindTaste;
    }

    public void setAutoBindTaste(int autoBindTaste) {
        this.autoBindTaste = autoBindTaste;
    }

    public int getApplyTasteStatus() {
        return applyTasteStatus;
    }

    public void setApplyTasteStatus(int applyTasteStatus) {
        this.applyTasteStatus = applyTasteStatus;
    }

    public String getApplyTasteInfo() {
        return applyTasteInfo;
    }

    public void setApplyTasteInfo(String applyTasteInfo) {
        this.applyTasteInfo = applyTasteInfo;
    }

    public String getOneSignUpCode() {
        return oneSignUpCode;
    }

    public void setOneSignUpCode(String oneSignUpCode) {
        this.oneSignUpCode = oneSignUpCode;
    }
}

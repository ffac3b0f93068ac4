/*
 * Serializable holder for an authenticated user's id, nickname, headimgurl and mobile phone, each
 * a plain getter and setter pair.
 */
package com.brivitor.sdk.user.bean;

import java.io.Serializable;

/**
 * 认证用户信息，保存在 "authUserInfo"
 */
public class UserInfoBean implements Serializable {

    /**
     * Without an explicit serialVersionUID, the JVM derives one from the class shape. Changing
     * these fields or the methods changes that id and makes copies serialized earlier unreadable.
     */
    private String uniqueId;
    private String nickName;
    private String headimgurl;
    private String mobilePhone;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}

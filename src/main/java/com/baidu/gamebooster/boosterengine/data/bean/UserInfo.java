/*
 * Holds one user's record as plain fields, each with a getter and setter. Nothing is validated or
 * derived, so each object field stays null until it is set.
 */
package com.baidu.gamebooster.boosterengine.data.bean;

/**
 * The logged-in user as the booster server describes it, filled by BoosterEngine.loadUserInfo and
 * kept in the user cache.
 */
public class UserInfo {
    private String bduss;
    private String nickName;
    private String avatar;
    private String accessKey;
    private String secretKey;
    /**
     * A primitive long, so an unset balance reads as 0, not null, and cannot be told apart from a
     * real zero balance.
     */
    private long balance;
    /**
     * The three times are kept as text exactly as set; nothing here parses or compares them.
     */
    private String expireTime;
    private String createdOn;
    private String modifiedOn;

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}

/*
 * Carries the result of an account data sync: a status text, a sync token with its expiry, and the
 * nickname and avatar address to move, with plain getters and setters.
 */
package com.brivitor.sdk.user.bean;

import java.io.Serializable;

/**
 * Serializable, so instances can be written out with Java serialization.
 */
public class AccountSyncBean implements Serializable {

    /**
     * syncStatus : 失败情况文案
     * syncToken : 数据迁移 token 值，APP 传这个 token 值到服务端用来校验是否存在待迁移数据
     * expiresIn : 数据迁移 token 值过期时间
     * nickName : 需要迁移的nike name
     * headImgUrl : 需要迁移的 headimgurl
     */

    private String syncStatus;
    private String syncToken;
    private long expiresIn;
    private String nickName;
    private String headimgurl;

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Returns an empty string instead of null, as getHeadimgurl does below; the other getters
     * return fields as stored.
     */
    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadimgurl() {
        return headimgurl == null ? "" : headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}

/*
 * Serializable bean whose fields are independent and unchecked. userId is a primitive, so an unset
 * value reads as 0, not null. No serialVersionUID is declared, so the default one is computed from
 * the class. After the fields change, older stored bytes may fail to deserialize, and
 * SPUtils.getBeanFromPrefences then returns null.
 */
package com.brivitor.sdk.user.bean;

import java.io.Serializable;

/**
 * Token data of the account server: the authCode step (userId, signKey, authCode), the token step
 * (accessToken, refreshToken) and refreshToken. Kept in preferences under "accessTokenData".
 */
public class AccessTokenBean implements Serializable {

    private String accessToken;
    private String refreshToken;
    private String authCode;
    private String authorizationCode;
    private String signKey;
    private int userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

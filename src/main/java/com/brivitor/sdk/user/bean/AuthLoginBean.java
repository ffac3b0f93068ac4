/*
 * Carries one authorization code string, exposed only through a getter.
 */
package com.brivitor.sdk.user.bean;

/**
 * 授权接口返回：授权码（用于换取 access token）
 */
public class AuthLoginBean {

    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}

package com.brivitor.sdk.basic.data.sp;

/**
 * 登录会话状态，登录/注销
 */
public interface LoginSession {

    /**
     * @return true -- 未登录
     */
    boolean isUserNotLogin();

    /**
     * 退出登录
     */
    void logout();
}

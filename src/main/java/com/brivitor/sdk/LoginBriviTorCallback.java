package com.brivitor.sdk;

import com.brivitor.sdk.user.bean.LoginErrorBean;

/**
 * 登录结果回调
 */
public interface LoginBriviTorCallback {

    /**
     * 登录成功
     */
    void onComplete();

    /**
     * 登录失败
     */
    void onError(LoginErrorBean loginErrorBean);
}

package com.brivitor.sdk;

import com.brivitor.sdk.user.bean.AccessTokenBean;

/**
 * AccessToken 刷新结果回调
 */
public interface TokenRefreshCallback {

    /**
     * 刷新成功，返回新的 token 数据
     */
    void onComplete(AccessTokenBean accessTokenBean);

    /**
     * 刷新失败
     */
    void onError(String message);
}

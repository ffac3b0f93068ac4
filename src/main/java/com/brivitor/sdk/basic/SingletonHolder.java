package com.brivitor.sdk.basic;

import android.app.Application;

/**
 * 全局 Application 持有，由 BriviTorSdk.init 设置
 */
public final class SingletonHolder {
    public static Application APPLICATION;

    private SingletonHolder() {
    }
}

/*
 * Guards async callbacks: an Activity counts as alive only if it is non-null, not finishing and
 * not destroyed.
 */
package com.brivitor.sdk.libcommon.uiutil;

import android.app.Activity;

/**
 * 异步回调返回时检查页面是否还在
 */
public final class LifeCycleChecker {

    private LifeCycleChecker() {
    }

    /**
     * Activity 不为空、未在结束且未销毁
     */
    public static boolean isActivitySurvival(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}

/*
 * Starts the SDK's web page activity for a URL on top of the given activity, and ignores a null
 * activity.
 */
package com.brivitor.sdk.basic;

import android.app.Activity;

import com.brivitor.sdk.web.activity.WebActivity;

/**
 * 在 SDK 的网页页面打开链接（协议、隐私政策）
 */
public final class WebLauncher {

    private WebLauncher() {
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        activity.startActivity(WebActivity.getStartIntent(activity, url));
    }
}

/*
 * Answers connectivity questions from the active NetworkInfo. Both public checks go through one
 * private lookup, and that lookup returns null for a null context or a missing
 * ConnectivityManager, which the checks turn into false.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public abstract class AbstractNetworkHelper {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The service is taken from the application context, so the lookup does not depend on the
        // caller's component.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前是否 WiFi 连接
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that exists but is not yet connected gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

/*
 * Writes debug and error messages to Android's Log only while NetworkManager's logging flag is
 * set; the flag is read on every call, so changing it takes effect immediately.
 */
package com.brivitor.sdk.libnetwork.util;

import android.util.Log;

import com.brivitor.sdk.libnetwork.NetworkManager;

public final class NetLog {

    public static void debug(String tag, String msg, Throwable throwable) {
        if (NetworkManager.getInstance().isLogging()) {
            Log.d(tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg) {
        if (NetworkManager.getInstance().isLogging()) {
            Log.e(tag, msg);
        }
    }

}

/*
 * Shows short toasts from any thread with the application context, and skips them when the message
 * is empty or no application is set.
 */
package com.brivitor.sdk.libcommon.uiutil.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivitor.sdk.basic.SingletonHolder;

/**
 * 全局 Toast，可在任意线程调用
 */
public final class ToastHelper {
    /**
     * Created once when the class loads and bound to the main looper, so posts from worker threads
     * reach the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg) || SingletonHolder.APPLICATION == null) {
            return;
        }
        // Called on the main thread, the toast shows at once; any other thread posts it to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SingletonHolder.APPLICATION, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(SingletonHolder.APPLICATION, msg, Toast.LENGTH_SHORT).show());
        }
    }
}

// Stand-in for the Tornado accelerator SDK (com.baidu.yunjiasu.tornadosdk): only the members this
// app calls.
package com.baidu.yunjiasu.tornadosdk;

import android.util.Log;

public final class LogTo {
    private LogTo() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

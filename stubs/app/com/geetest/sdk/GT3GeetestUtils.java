// Stand-in for the Geetest GT3 captcha SDK (com.geetest.sdk): only the members this app calls.
// There is no captcha service here. startCustomFlow() acts as if the user pressed the captcha
// button (onButtonClick); getGeetest() then fails (onFailed, code "standin_unavailable", which is
// not the "_01" user-close code), so the app takes its image-captcha fallback. All callbacks are
// posted to the main thread, never called from inside the app's own call.
package com.geetest.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GT3GeetestUtils {
    private static final String TAG = "GT3(stand-in)";
    public static final String ERROR_UNAVAILABLE = "standin_unavailable";

    private final Handler main = new Handler(Looper.getMainLooper());
    private GT3ConfigBean config;
    private boolean destroyed;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
        this.destroyed = false;
    }

    public void startCustomFlow() {
        post(new Runnable() {
            @Override
            public void run() {
                GT3Listener l = listener();
                if (l != null) l.onButtonClick();
            }
        });
    }

    public void getGeetest() {
        Log.d(TAG, "getGeetest with api1 " + (config == null ? null : config.api1Json()));
        post(new Runnable() {
            @Override
            public void run() {
                GT3Listener l = listener();
                if (l != null) {
                    l.onFailed(new GT3ErrorBean(ERROR_UNAVAILABLE, "no captcha service in this build"));
                }
            }
        });
    }

    public void showSuccessDialog() {
    }

    public void dismissGeetestDialog() {
    }

    public void destory() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }

    private GT3Listener listener() {
        return destroyed || config == null ? null : config.listener();
    }

    private void post(Runnable r) {
        if (!destroyed) main.post(r);
    }
}

// Stand-in for the QQ Connect SDK (com.tencent.tauth): only the members this app calls.
// There is no QQ app to hand the login to, so login() reports an error to the listener
// (asynchronously, on the main thread, as the SDK would after returning from QQ).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent(stand-in)";
    /** Error code reported by login(): no QQ client in this build. */
    public static final int ERROR_NO_QQ_CLIENT = -1;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        Log.d(TAG, "setIsPermissionGranted " + granted);
    }

    /** Nothing is ever pending (login answers by itself), so no result is handled here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAtMillis = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAtMillis;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        Log.d(TAG, "login(" + appId + ", " + scope + "): no QQ client available");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_NO_QQ_CLIENT, "QQ login is not available",
                            "stand-in QQ SDK: there is no QQ client to authorise with"));
                }
            });
        }
        return ERROR_NO_QQ_CLIENT;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is in seconds, as the login response gives it. */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (RuntimeException e) {
            seconds = 0;
        }
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }
}

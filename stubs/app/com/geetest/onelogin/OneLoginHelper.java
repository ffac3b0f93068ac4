// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin): only the members this app calls.
// There is no carrier network to take the phone number from, so requestToken() answers
// (asynchronously, on the main thread) with a failed result:
//   {"status":500,"errorCode":"-20200","msg":"...","metadata":{"resultDesc":"..."}}
// "-20200" is none of the codes the app treats specially, so it takes its plain failure path
// (onLoginFailed, page dismissed, no toast unless the login button was pressed).
package com.geetest.onelogin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final String TAG = "OneLogin(stand-in)";
    public static final String ERROR_NO_CARRIER = "-20200";
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private String appId;

    private OneLoginHelper() {
    }

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper register(String appId, int timeoutMs) {
        this.appId = appId;
        return this;
    }

    public OneLoginHelper requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        Log.d(TAG, "requestToken (appId " + appId + "): no carrier pre-fetch available");
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(failure());
                }
            });
        }
        return this;
    }

    public OneLoginHelper addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
        registerViews.put(id, config);
        return this;
    }

    public OneLoginHelper dismissAuthActivity() {
        registerViews.clear();
        return this;
    }

    public OneLoginHelper stopLoading() {
        return this;
    }

    private static JSONObject failure() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 500);
            result.put("errorCode", ERROR_NO_CARRIER);
            result.put("msg", "one-tap login is not available: no carrier service in this build");
            result.put("metadata", new JSONObject().put("resultDesc", "one-tap login is not available"));
        } catch (JSONException ignored) {
            // keys are non-null constants
        }
        return result;
    }
}

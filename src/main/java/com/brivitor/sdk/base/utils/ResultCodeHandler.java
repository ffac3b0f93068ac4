/*
 * Handles two server result codes in one place by showing a toast and reporting them handled. It
 * returns true for -9999, shown with the server's resultInfo text, and for -8888, shown with a
 * localized maintenance message; other codes, a null context or a JSONException give false.
 */
package com.brivitor.sdk.base.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.R;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

public final class ResultCodeHandler {

    /**
     * 对服务器返回的resultCode的统一处理
     *
     * @return 已处理返回true
     */
    public static Boolean handleResultCode(Context context, JSONObject jsonObject) {
        try {
            // Read before the context check, so a null jsonObject throws here, and only
            // JSONException is caught.
            int resultCode = jsonObject.getIntValue("resultCode");
            if (context == null) {
                return false;
            }
            if (-9999 == resultCode) {
                String reason = jsonObject.getString("resultInfo");
                ToastHelper.show(reason);
                return true;
            } else if (-8888 == resultCode) {
                ToastHelper.show(context.getString(R.string.base_server_in_maintenance));
                return true;
            }
        } catch (JSONException e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
        return false;
    }

}

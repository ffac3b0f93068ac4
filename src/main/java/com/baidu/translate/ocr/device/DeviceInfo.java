/*
 * Converts a device ID, IMEI and format version to and from a JSON object with the keys deviceid,
 * imei and ver. fromJson rebuilds what toJson writes, and both return null instead of throwing.
 */
package com.baidu.translate.ocr.device;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {

    public String imei;
    public String deviceId;
    private int version = 2;

    private DeviceInfo() {
    }

    DeviceInfo(byte unused) {
        this();
    }

    public static DeviceInfo fromJson(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // All three keys are required, because a missing key makes getString or getInt throw into
        // the catch. An empty deviceid is also rejected, but an empty imei is accepted.
        try {
            JSONObject json = new JSONObject(input);
            String did = json.getString("deviceid");
            String imei = json.getString("imei");
            int ver = json.getInt("ver");
            if (TextUtils.isEmpty(did) || imei == null) {
                return null;
            }
            DeviceInfo di = new DeviceInfo();
            di.deviceId = did;
            di.imei = imei;
            di.version = ver;
            return di;
        } catch (JSONException e) {
            JsonLogger.logError(e);
        }
        return null;
    }

    public final String toJson() {
        try {
            return new JSONObject().put("deviceid", deviceId).put("imei", imei).put("ver", version).toString();
        } catch (JSONException e) {
            JsonLogger.logError(e);
        }
        return null;
    }
}

/*
 * Reports a failed response parse. It logs a text summary of the exception, request and response,
 * then sends that summary with device details through StatReporter as an APP_ERROR log.
 */
package com.brivitor.sdk.basic.data.http.helper;

import com.google.gson.Gson;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.helper.UMeng_Util;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libnetwork.response.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe:用于上报错误信息
 */

public final class ErrorReporter {

    public static void reportJsonError(String interfaceName, HttpResult<String> result, Throwable throwable) {
        // A null result returns without reporting. throwable must be non-null, because its class
        // is read next.
        if (result == null) {
            return;
        }
        // Class.toString yields "class " followed by the fully qualified name.
        String exceptionType = throwable.getClass().toString();
        Gson gson = new Gson();
        Map<String, Object> httpDataMap = new HashMap<>();
        httpDataMap.put("url", result.requestRecord.url);
        httpDataMap.put("interfaceName", interfaceName);
        httpDataMap.put("request", gson.toJson(result.requestRecord));
        httpDataMap.put("response", result.response);
        // Example shape: errorType:class
        // X,errorMsg:msg,httpData:{"url":...,"interfaceName":...,"request":...,"response":...}.
        String errorMsg = "errorType:" + exceptionType + ","
                + "errorMsg:" + throwable.getMessage() + ","
                + "httpData:" + gson.toJson(httpDataMap);
        Rlog.d("JsonErrorReport", errorMsg);

        final String LogFact = StatReporter.buildLogFact("APP_ERROR");
        Map<String, Object> txtMap = new HashMap<>();
        // The short keys carry model, OS version, network type, SIM operator, IMEI and MAC; einf
        // holds the summary built above.
        txtMap.put("ftyp", "ERROR");
        txtMap.put("md", PhoneMessageUtil.getSystemModel());
        txtMap.put("rv", PhoneMessageUtil.getSystemVersion());
        txtMap.put("nw", UMeng_Util.getCurrentNetworkType());
        txtMap.put("cop", UMeng_Util.getSimOperatorInfo(SingletonHolder.APPLICATION));
        txtMap.put("imei", PhoneMessageUtil.getPhoneImei(SingletonHolder.APPLICATION));
        txtMap.put("mac", PhoneMessageUtil.getPhoneMobileMAC(SingletonHolder.APPLICATION));
        txtMap.put("etyp", "HSZRequestDataPaser");
        txtMap.put("einf", errorMsg);

        final String LoggingBody = StatReporter.buildLogBody("APP_ERROR", txtMap);
        StatReporter.sendLog(LogFact, LoggingBody);
    }
}

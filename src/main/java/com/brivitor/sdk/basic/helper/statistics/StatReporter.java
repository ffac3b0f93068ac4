/*
 * Builds and sends statistics and error logs. Each report pairs a plain JSON fact with an
 * AES-encrypted JSON body. The fact describes the device, channel, version, network and carrier.
 * The body carries the event type, client id, timestamp, an optional user id and a data map.
 * reportStat and reportError differ only in the type tag (STAT_INFO or APP_ERROR) and the data
 * map, and both hand the pair to sendLog, which passes it to DataManager.gatherCollect.
 */
package com.brivitor.sdk.basic.helper.statistics;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.base.utils.AesEncryptor;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.basic.helper.UMeng_Util;
import com.brivitor.sdk.basic.report.LogBody;
import com.brivitor.sdk.basic.report.LogFact;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public final class StatReporter {

    public static void reportStat(String keyword, JSONObject params) {
        JSONObject params1 = params;
        // A null params still produces a params entry, as an empty JSON object, so the body keeps
        // the same shape.
        if (params == null) {
            params1 = new JSONObject();
        }
        String logFat = buildLogFact("STAT_INFO");
        Map<String, Object> data = new HashMap<>();
        data.put("keyword", keyword);
        data.put("params", params1);
        String logBody = buildLogBody("STAT_INFO", data);
        sendLog(logFat, logBody);

    }

    public static void reportError(String errorType, String errorInf, String urlPath) {
        String logFat = buildLogFact("APP_ERROR");
        String logBody = buildLogBody("APP_ERROR", buildErrorParams(errorType, errorInf, urlPath));
        sendLog(logFat, logBody);
    }

    private static Map<String, Object> buildErrorParams(String errorType, String errorInf, String urlPath) {
        Map<String, Object> data = new HashMap<>();
        // Error reports are always tagged as network-request failures, and the device IP is read
        // when the report is built.
        data.put("ftyp", "NET_REQ");
        data.put("etyp", errorType);
        data.put("einf", errorInf);
        data.put("pip", PhoneMessageUtil.getIPAddress(SingletonHolder.APPLICATION));
        data.put("url", urlPath);
        return data;
    }

    public static void sendLog(String logFat, String logBody) {
        // Whatever gatherCollect emits is discarded by this consumer.
        DataManager.instance().gatherCollect(logFat, logBody).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        });

    }

    public static String buildLogFact(String btyp) {
        // Without an application context the fact is an empty string, but callers still build and
        // send the body.
        if (SingletonHolder.APPLICATION == null) {
            return "";
        }
        LogFact logFact = new LogFact();
        logFact.setBtyp(btyp);
        logFact.setCtyp("2");
        logFact.setStyp("15");
        logFact.setMd(Build.MODEL);
        logFact.setSv("android");
        logFact.setSrc(AppBuildConfig.CHANNEL_ID);
        logFact.setVer(AppBuildConfig.VERSION_NAME);
        logFact.setNw(UMeng_Util.getCurrentNetworkType());
        logFact.setCop(UMeng_Util.getSimOperatorInfo(SingletonHolder.APPLICATION));
        return JSON.toJSONString(logFact);
    }

    public static String buildLogBody(String btyp, Map<String, Object> data) {
        LogBody logBody = new LogBody();
        logBody.setBtyp(btyp);
        logBody.setCtyp("2");
        logBody.setStyp("15");
        logBody.setPtyp("1");
        logBody.setCuid(HttpConfig.CUID);
        logBody.setVer(AppBuildConfig.VERSION_NAME);
        logBody.setSrc(AppBuildConfig.CHANNEL_ID);
        logBody.setCt(System.currentTimeMillis());
        // The user id is added only for a logged-in user. It is read from preferences with 0 as
        // the default, so anonymous reports carry no uid.
        if (!DataManager.instance().spFetcher.isUserNotLogin()) {
            logBody.setUid(String.valueOf(((Integer) SPUtils.get(SingletonHolder.APPLICATION, "userId", Integer.valueOf(0))).intValue()));
        }
        logBody.setData(data);
        // The plain JSON is logged before encryption, and only the encrypted string is returned.
        String bodyJson = JSON.toJSONString(logBody);
        Rlog.d("getBodyJson", "bodyJsonPlain:" + bodyJson);
        return AesEncryptor.encrypt(bodyJson);
    }

}

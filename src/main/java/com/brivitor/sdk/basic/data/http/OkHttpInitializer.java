/*
 * Builds the shared OkHttp client at startup and hands it, with the context, logging flag and base
 * URL, to NetworkManager. It first fills device identifiers in HttpConfig. It then configures a
 * GlobalApiParamInterceptor with separate POST and GET parameter sets, an exempt statistics URL
 * and the URLs that need a sign key. The interceptor is kept in a static field so the add…2
 * methods can add parameters later; those methods do nothing before init has run.
 */
package com.brivitor.sdk.basic.data.http;

import android.content.Context;
import android.text.TextUtils;

import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.http.interceptor.GlobalApiParamInterceptor;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libnetwork.NetworkManager;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * @Describe OkHttp配置初始化
 */

public final class OkHttpInitializer {
    private static boolean isLogging;
    /**
     * Set by init and null before it; the add…2 methods check this.
     */
    private static GlobalApiParamInterceptor apiParamInterceptor;

    public static void init(Context context, boolean isLogging) {
        OkHttpInitializer.isLogging = isLogging;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //获取cuid
        if (TextUtils.isEmpty(HttpConfig.CUID)) {
            // Each identifier is filled only when empty, so values set earlier, or by a previous
            // init, are kept.
            HttpConfig.CUID = PhoneMessageUtil.getUniqueCUID(SingletonHolder.APPLICATION);
        }
        if (TextUtils.isEmpty(HttpConfig.MAC)) {
            HttpConfig.MAC = PhoneMessageUtil.getPhoneMobileMAC(SingletonHolder.APPLICATION);
        }
        if (TextUtils.isEmpty(HttpConfig.UUID)) {
            // Read from SpStore key uuid_code with an empty default; an unset uuid stays empty and
            // is read again on the next init.
            HttpConfig.UUID = (String) SpStore.get(SingletonHolder.APPLICATION, "uuid_code", "");
        }

        //全局参数拦截器
        GlobalApiParamInterceptor.Builder builder1 = new GlobalApiParamInterceptor.Builder().addPostQueryParam("clientId", AppBuildConfig.CLIENT_ID)
                .addPostQueryParam("version", String.valueOf(AppBuildConfig.VERSION_CODE))
                .addPostQueryParam("v", AppBuildConfig.VERSION_NAME)
                .addPostQueryParam("os", "android")
                .addPostQueryParam("client", HttpConfig.CLIENT)
                .addPostQueryParam("source", AppBuildConfig.CHANNEL_ID)
                .addPostQueryParam("channelCode", AppBuildConfig.CHANNEL_ID)
                .addPostQueryParam("sysVersion", HttpConfig.SYS_VERSION)
                .addPostQueryParam("platform", HttpConfig.PLATFORM)
                .addPostQueryParam("device", HttpConfig.DEVICE)
                .addPostQueryParam("mac", HttpConfig.MAC)
                .addPostQueryParam("times", HttpConfig.TIMERS)
                .addPostQueryParam("cuid", HttpConfig.CUID)
                .addPostQueryParam("uuid", HttpConfig.UUID)
                .addPostQueryParam("patchId", HttpConfig.PATCH_ID)
                .addPostQueryParam("patchVersion", HttpConfig.PATCH_VERSION)
                .addPostQueryParam("activityVersion", HttpConfig.ACTICITY_VERSION)
                .addGetQueryParam("clientId", AppBuildConfig.CLIENT_ID)
                .addGetQueryParam("version", String.valueOf(AppBuildConfig.VERSION_CODE))
                .addGetQueryParam("platform", HttpConfig.PLATFORM)
                .addGetQueryParam("client", HttpConfig.CLIENT)
                .addGetQueryParam("source", AppBuildConfig.CHANNEL_ID)
                .addGetQueryParam("channelCode", AppBuildConfig.CHANNEL_ID)
                .addGetQueryParam("v", AppBuildConfig.VERSION_NAME)
                .addGetQueryParam("os", "android")
                .addGetQueryParam("patchId", HttpConfig.PATCH_ID)
                .addGetQueryParam("patchVersion", HttpConfig.PATCH_VERSION)
                .addGetQueryParam("activityVersion", HttpConfig.ACTICITY_VERSION);
        //屏蔽上传接口的全局参数添加
        String statisticsUrl = AppBuildConfig.STATISTICS_HOST + "/" + API_URLs.GATHER_COLLECT;
        if (!TextUtils.isEmpty(statisticsUrl)){
            // Adds this exact URL string to the interceptor's list of URLs that skip global
            // parameters.
            builder1.interceptor.ignoreGlobalParamUrls.add(statisticsUrl);
        }
        //业务sign
        apiParamInterceptor = builder1
                .addTornadoSignKeyUrl(AppBuildConfig.HOST_ADDRESS + API_URLs.GET_ACCESS_TOKEN)
                .addTornadoSignKeyUrl(AppBuildConfig.HOST_ADDRESS + API_URLs.GET_USER_INFO)
                .addTornadoSignKeyUrl(AppBuildConfig.HOST_ADDRESS + API_URLs.REFRESH_TOKEN)
                .interceptor;
        // The parameter interceptor is added before the logging one, and OkHttp runs application
        // interceptors in the order they were added, so logged requests already carry the global
        // parameters. The pool keeps up to 5 idle connections for 1 minute.
        builder.addInterceptor(apiParamInterceptor)
                .connectTimeout(7000L, TimeUnit.MILLISECONDS) //默认超时
                .readTimeout(10000L, TimeUnit.MILLISECONDS) //默认超时
                .writeTimeout(10000L, TimeUnit.MILLISECONDS) //默认超时
                .connectionPool(new ConnectionPool(5, 1L, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true);
        //日志拦截
        if (OkHttpInitializer.isLogging) {
            // Each log line goes to Rlog with tag OkHttp_Logger. At BODY level, headers and bodies
            // are printed, and this happens only when isLogging is true.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
                Rlog.d("OkHttp_Logger", message);
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY); //log打印级别，决定了log显示的详细程度
            builder.addInterceptor(loggingInterceptor);
        }

        NetworkManager.Config config = new NetworkManager.Config();
        config.context = context;
        config.baseUrl = AppBuildConfig.HOST_ADDRESS;
        config.isLogging = isLogging;
        config.client = builder.build();

        // Fields are copied one by one onto the singleton, and the client is installed last, after
        // the context and base URL.
        NetworkManager.getInstance().context = config.context;
        NetworkManager.getInstance().isLogging = config.isLogging;
        NetworkManager.getInstance().setDefaultBaseUrl(config.baseUrl);
        NetworkManager.getInstance().initOkClient(config.client);
    }

    /**
     * Adds a POST parameter after init; before init the key and value are dropped.
     */
    public static void addPostQueryParam2(String key, String value) {
        if (apiParamInterceptor != null) {
            apiParamInterceptor.postQueryParamsMap.put(key, value);
        }
    }

    public static void addGetQueryParam2(String key, String value) {
        if (apiParamInterceptor != null) {
            apiParamInterceptor.getQueryParamsMap.put(key, value);
        }
    }
    /**
     * Stores the host under SpStore key hostUrl and switches the base URL for later requests. The
     * sign-key URLs registered in init still use AppBuildConfig.HOST_ADDRESS.
     */
    public static void setHostUrl(Context context, String hostUrl) {
        SpStore.put(context, "hostUrl", hostUrl);
        NetworkManager.getInstance().setDefaultBaseUrl(hostUrl);
    }
}

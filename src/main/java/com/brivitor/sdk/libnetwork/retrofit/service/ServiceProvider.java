/*
 * A process-wide entry point that hands out ApiService proxies. It owns one RetrofitProvider, so
 * the default base URL set here is what empty-URL calls resolve to. Default-client Retrofit
 * instances are reused through that provider's cache. A new ApiService proxy is created on every
 * call.
 */
package com.brivitor.sdk.libnetwork.retrofit.service;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.retrofit.RetrofitProvider;

import okhttp3.OkHttpClient;

public final class ServiceProvider {

    //单例
    private volatile static ServiceProvider singleton;

    /**
     * This field is public and assignable; replacing it drops the cached Retrofit instances and
     * the default base URL held by the old provider.
     */
    public RetrofitProvider retrofitProvider;

    private ServiceProvider() {
        retrofitProvider = new RetrofitProvider();
    }

    public final void setDefaultBaseUrl(String defaultBaseUrl) {
        retrofitProvider.setDefaultBaseUrl(defaultBaseUrl);
    }

    public final String getDefaultBaseUrl() {
        return retrofitProvider.getDefaultBaseUrl();
    }

    /**
     * Double-checked locking: the volatile field lets other threads see the fully built instance
     * once it is assigned. The lock is taken on RetrofitProvider.class.
     */
    public static ServiceProvider instance() {
        if (singleton == null) {
            synchronized (RetrofitProvider.class) {
                if (singleton == null) {
                    singleton = new ServiceProvider();
                }
            }
        }
        return singleton;
    }

    public final ApiService getRetroService(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return defaultService();
        }
        return retrofitProvider.getRetrofit(baseUrl).create(ApiService.class);
    }


    public final ApiService getRetroService(String baseUrl, OkHttpClient client) {
        // It falls back to the default service only when both the URL and the client are absent.
        // An empty URL with a client still builds an uncached instance on defaultBaseUrl.
        if (TextUtils.isEmpty(baseUrl) && client == null) {
            return defaultService();
        }
        return retrofitProvider.getRetrofit(baseUrl, client).create(ApiService.class);
    }

    public final ApiService defaultService() {
        return retrofitProvider.getRetrofit(null).create(ApiService.class);
    }

    public final ApiService downloadService(DownloadInfo downloadInfo) {
        return retrofitProvider.downloadRetrofit(downloadInfo).create(ApiService.class);
    }

}

/*
 * Builds Retrofit instances keyed by base URL, each with the string converter and the RxJava2 call
 * adapter. Instances built on the default client are kept in a small LRU cache. Instances built
 * around a custom client, and download instances for another host, are built fresh on each call.
 * An empty URL falls back to defaultBaseUrl.
 */
package com.brivitor.sdk.libnetwork.retrofit;

import android.text.TextUtils;
import android.util.LruCache;

import com.brivitor.sdk.libnetwork.okhttp.ClientProvider;
import com.brivitor.sdk.libnetwork.util.NetLog;
import com.brivitor.sdk.libnetwork.util.UrlOrigin;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.retrofit.converter.StringConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Description: Retrofit构造
 */
public class RetrofitProvider {

    public String defaultBaseUrl;

    /**
     * Holds at most three Retrofit instances. Asking for a fourth base URL evicts the least
     * recently used one, which is rebuilt the next time it is requested.
     */
    private LruCache<String, Retrofit> retrofitCache = new LruCache<>(3);

    public final void setDefaultBaseUrl(String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
    }

    public final String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    /**
     * 默认的retrofit
     */
    public final Retrofit getRetrofit() {
        return getRetrofit(null);
    }

    /**
     * 创建retrofit
     */
    public final Retrofit getRetrofit(String url) {
        // A null or empty URL resolves to the default, so getRetrofit() and getRetrofit("") share
        // one cache entry.
        url = TextUtils.isEmpty(url) ? defaultBaseUrl : url;
        Retrofit retrofit = retrofitCache.get(url);
        if (retrofit != null) {
            return retrofit;
        }
        // On a cache miss, the instance is built with the default client and stored under the
        // resolved URL.
        retrofit = createRetrofit(url, null);
        retrofitCache.put(url, retrofit);
        return retrofit;
    }

    /**
     * 当使用自定义OkHttpClient时，使用此方法获取个性化的Retrofit
     */
    public final Retrofit getRetrofit(String url, OkHttpClient client) {
        //自定义的client不使用缓存
        NetLog.error("RetrofitProvider", "custom client, baseUrl =" + url);
        // Not cached, because the cache key is only the URL and could not tell two clients apart.
        url = TextUtils.isEmpty(url) ? defaultBaseUrl : url;
        return createRetrofit(url, client);
    }

    private static Retrofit createRetrofit(String url, OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // A null client means the shared default client from ClientProvider.
        if (client == null) {
            client = ClientProvider.getDefaultClient();
        }
        builder.client(client);
        // StringConverterFactory answers for every type, so this converter handles all bodies that
        // reach a converter factory.
        builder.addConverterFactory(StringConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.baseUrl(url);
        return builder.build();
    }

    public final Retrofit downloadRetrofit(DownloadInfo downloadInfo) {
        String downloadBaseUrl = UrlOrigin.extractBaseUrl(downloadInfo.fileUrl);
        // If no base URL can be extracted from the file URL, or it equals the default, the cached
        // default instance is returned. That instance uses the default client, so it carries no
        // progress listener.
        if (TextUtils.isEmpty(downloadBaseUrl) || downloadBaseUrl.equals(defaultBaseUrl))
            return getRetrofit(defaultBaseUrl);
        Retrofit.Builder builder = new Retrofit.Builder();
        // Any other host gets a fresh client from createDownloadClient that wraps this download's
        // progress listener. The resulting Retrofit is not cached.
        builder.client(ClientProvider.createDownloadClient(downloadInfo.progressListenerWrapper));
        builder.addConverterFactory(StringConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.baseUrl(downloadBaseUrl);
        return builder.build();
    }


}

/*
 * Owns one shared OkHttpClient for the library and builds separate clients for downloads.
 * initClient rebuilds the shared client from the given one, or from the default when none is
 * given, attaching a cookie jar that joins an in-memory store with SharedPreferences persistence
 * and limiting requests per host to 5. getDefaultClient lazily creates a client with redirects
 * turned off and RequestInterceptor added. Download clients are built fresh on each call and do
 * not touch the shared client.
 */
package com.brivitor.sdk.libnetwork.okhttp;

import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.okhttp.interceptor.DownloadInterceptor;
import com.brivitor.sdk.libnetwork.okhttp.interceptor.RequestInterceptor;
import com.brivitor.sdk.libnetwork.okhttp.cookie.SyncCookieJar;
import com.brivitor.sdk.libnetwork.okhttp.cookie.store.MemoryCookieStore;
import com.brivitor.sdk.libnetwork.okhttp.cookie.storage.SharedPrefsCookieStorage;
import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public final class ClientProvider {

    private static OkHttpClient sharedClient;

    public static void initClient(OkHttpClient _default) {
        // Calls NetworkManager.getContext(), so this throws RuntimeException unless
        // NetworkManager.Config.build() set the context first.
        SyncCookieJar sync = new SyncCookieJar(new MemoryCookieStore(), new SharedPrefsCookieStorage(NetworkManager.getInstance().getContext()));
        // Without a given client, the fallback of getDefaultClient is the base.
        sharedClient = (_default != null ? _default : getDefaultClient()).newBuilder()
                .cookieJar(sync)
                .build();
        // OkHttp's newBuilder() keeps the same Dispatcher, so this limit of 5 also applies to the
        // client that was passed in.
        Dispatcher dispatcher = sharedClient.dispatcher();
        dispatcher.setMaxRequestsPerHost(5);
    }

    public static OkHttpClient getDefaultClient() {
        // The client is created only once; later calls return the same instance, including one
        // installed by initClient.
        if (sharedClient == null) {
            OkHttpClient.Builder builder = sharedClient != null ?
                    sharedClient.newBuilder() :
                    new OkHttpClient.Builder()
                            .followRedirects(false)
                            .followSslRedirects(false)
                            .addInterceptor(new RequestInterceptor());
            sharedClient = builder.build();
        }
        return sharedClient;
    }

    public static OkHttpClient cloneDefaultClient() {
        // The copy can be reconfigured without changing the shared client, while still sharing its
        // pools through newBuilder().
        return getDefaultClient().newBuilder().build();
    }

    /**
     * Timeouts are 10 s to connect and 90 s to read or write; the callback is handed to
     * DownloadInterceptor, which is added as a network interceptor.
     */
    public static OkHttpClient createDownloadClient(ProgressCallback callback) {
        DownloadInterceptor interceptor = new DownloadInterceptor(callback);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000,
                TimeUnit.MILLISECONDS);
        builder.readTimeout(90000,
                TimeUnit.MILLISECONDS);
        builder.writeTimeout(90000,
                TimeUnit.MILLISECONDS);
        builder.addNetworkInterceptor(interceptor);
        return builder.build();
    }
}

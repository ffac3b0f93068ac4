/*
 * Keeps process-wide network settings (application context and a logging flag) in a lazily created
 * singleton and offers static factories for the request builders. Config gathers settings
 * fluently, then build() pushes them out: the application context and logging flag go to the
 * singleton, the base URL to the Retrofit provider, and the client to ClientProvider.
 * Config.build() has to run before getContext() or initOkClient() is used, because getContext()
 * throws while no context is set and ClientProvider.initClient reads that context.
 */
package com.brivitor.sdk.libnetwork;

import android.content.Context;

import com.brivitor.sdk.libnetwork.okhttp.ClientProvider;
import com.brivitor.sdk.libnetwork.request.DownloadRequest;
import com.brivitor.sdk.libnetwork.request.GetRequest;
import com.brivitor.sdk.libnetwork.request.PostKeyValueRequest;
import com.brivitor.sdk.libnetwork.request.ResponseBodyRequest;
import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;

import okhttp3.OkHttpClient;

public class NetworkManager {

    public Context context;
    public boolean isLogging = false;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, and the JVM's class
     * initialization makes that creation thread-safe without locking.
     */
    private static class NetworkManagerHolder{
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return NetworkManagerHolder.INSTANCE;
    }

    public static void setDefaultBaseUrl(String baseUrl) {
        ServiceProvider.instance().retrofitProvider.defaultBaseUrl = baseUrl;
    }

    public final boolean isLogging() {
        return isLogging;
    }

    public final Context getContext() {
        // Only Config.build() assigns this field in the shown code, so reaching this throw means
        // build() has not run yet.
        if (context == null) {
            throw new RuntimeException("NetworkManager: context not initialized!!!");
        } else {
            return context;
        }
    }

    public static void initOkClient(OkHttpClient client) {
        ClientProvider.initClient(client);
    }

    public static OkHttpClient cloneDefaultClient() {
        return ClientProvider.cloneDefaultClient();
    }

    public static GetRequest.Builder get() {
        return new GetRequest.Builder();
    }

    public static ResponseBodyRequest.ResponseBodyBuilder getResponseBody() {
        return new ResponseBodyRequest.ResponseBodyBuilder();
    }

    public static DownloadRequest.Builder download() {
        return new DownloadRequest.Builder();
    }

    public static PostKeyValueRequest.Builder postKeyValue() {
        return new PostKeyValueRequest.Builder();
    }

    public final static class Config {

        public Context context;
        public boolean isLogging = false;
        public String baseUrl;
        public OkHttpClient client;

        public final Config appContext(Context context) {
            this.context = context;
            return this;
        }

        public final Config logEnabled(boolean isLogging) {
            this.isLogging = isLogging;
            return this;
        }

        public final Config baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public final Config okClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public final void build() {
            // getApplicationContext() is called on the Config's context, so appContext() must have
            // been given a non-null Context or this line throws NullPointerException.
            NetworkManager.getInstance().context = this.context.getApplicationContext();
            NetworkManager.getInstance().isLogging = this.isLogging;
            // A null baseUrl is passed through unchanged, leaving the default base URL null.
            NetworkManager.setDefaultBaseUrl(baseUrl);
            // This must follow the context assignment above, since initClient calls getContext()
            // to build cookie storage. A null client makes ClientProvider fall back to its default
            // client.
            NetworkManager.initOkClient(client);
        }

    }

}

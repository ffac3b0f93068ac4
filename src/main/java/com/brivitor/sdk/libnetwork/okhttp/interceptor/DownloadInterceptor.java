/*
 * OkHttp interceptor that wraps each response body in a ProgressResponseBody tied to one callback.
 */
package com.brivitor.sdk.libnetwork.okhttp.interceptor;

import com.brivitor.sdk.libnetwork.okhttp.download.progress.ProgressResponseBody;
import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Wraps each response body so that reading it reports progress to the callback.
 */
public final class DownloadInterceptor implements Interceptor {

    private final ProgressCallback callback;

    public DownloadInterceptor(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        // The wrap happens after the network call returns and before anything reads the body.
        Response response = chain.proceed(chain.request());
        // Only the body is replaced; the status and headers are copied by newBuilder.
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), callback))
                .build();
    }
}

/*
 * OkHttp interceptor that sends a line with the method and URL to NetLog before each call, and a
 * line with the status, URL and elapsed time after it.
 */
package com.brivitor.sdk.libnetwork.okhttp.interceptor;

import com.brivitor.sdk.libnetwork.util.NetLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the time its response took (only while network logging is on).
 */
public final class RequestInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, so the measurement is not affected by wall-clock changes.
        long start = System.nanoTime();
        NetLog.error("RequestInterceptor", request.method() + " " + request.url());
        // If proceed throws, the exception propagates and no second line is written.
        Response response = chain.proceed(request);
        // Integer division truncates, so 1499999 ns logs as 1 ms. The time covers reaching the
        // response, not reading its body.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        NetLog.error("RequestInterceptor", response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}

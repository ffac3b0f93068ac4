/*
 * Wraps account endpoints as static calls. Each call builds a request on the NetworkManager
 * singleton and returns its Observable of HttpResult<String> without subscribing, so nothing is
 * sent until the caller subscribes.
 */
package com.brivitor.sdk.basic.data.http;

import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.request.GetRequest;
import com.brivitor.sdk.libnetwork.response.HttpResult;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * @Describe 跟账号相关的接口
 */

public final class AccountApi {

    /**
     * Sends padCode as a key-value POST field to CHECK_UPDATE_ACCOUNT_SYNC.
     */
    public static Observable<HttpResult<String>> checkUpdateAccountSync(final String padCode) {
        return NetworkManager.getInstance().postKeyValue()
                .url(API_URLs.CHECK_UPDATE_ACCOUNT_SYNC)
                .param("padCode", padCode)
                .execute();
    }

    /**
     * When isNormalClient is true, the shared default client is used. Otherwise the request gets
     * its own client with 1300 ms connect, read and write timeouts, so it fails fast instead of
     * waiting on the 7000/10000 ms defaults set in OkHttpInitializer.
     */
    public static Observable<HttpResult<String>> authCode(final String userName, boolean isNormalClient) {
        if (isNormalClient) {
            return NetworkManager.getInstance().get().url(API_URLs.AUTH_CODE)
                    .query("userName", userName).execute();
        } else {
            // newBuilder keeps the cloned client's interceptors and connection pool; only the
            // three timeouts are overridden.
            OkHttpClient normalClient = NetworkManager.getInstance().cloneDefaultClient();
            OkHttpClient.Builder builder = normalClient.newBuilder();
            OkHttpClient internalClient = builder
                    .connectTimeout(1300, TimeUnit.MILLISECONDS)
                    .readTimeout(1300, TimeUnit.MILLISECONDS)
                    .writeTimeout(1300, TimeUnit.MILLISECONDS)
                    .build();
            GetRequest.Builder requestBuilder = NetworkManager.getInstance().get();
            // Assigning the field on this one request builder makes only this request use the
            // short-timeout client.
            requestBuilder.okHttpClient = internalClient;
            return requestBuilder.url(API_URLs.AUTH_CODE)
                    .query("userName", userName).execute();
        }
    }

    /**
     * refreshToken goes as a GET query; this path is one that OkHttpInitializer registers for the
     * sign key.
     */
    public static Observable<HttpResult<String>> refreshToken(String refreshToken) {
        return NetworkManager.getInstance().get()
                .url(API_URLs.REFRESH_TOKEN)
                .query("refreshToken", refreshToken)
                .execute();
    }

    public static Observable<HttpResult<String>> getOneLoginConfig() {
        return NetworkManager.getInstance().get()
                .url(API_URLs.GET_ONE_LOGIN_CONFIG)
                .execute();
    }
}

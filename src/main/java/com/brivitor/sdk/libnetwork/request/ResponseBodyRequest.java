/*
 * Streams a raw response body, using the default API service when no base URL is set and otherwise
 * creating one from a Retrofit instance for that base URL. No error conversion happens here, so
 * failures reach the subscriber; the call runs on an IO thread and delivers on the main thread.
 */
package com.brivitor.sdk.libnetwork.request;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.retrofit.service.ApiService;
import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public final class ResponseBodyRequest extends GetRequest {

    public static final class ResponseBodyBuilder extends BaseRequest.RequestBuilder2<ResponseBodyBuilder> {

        public final Observable<ResponseBody> execute() {
            ServiceProvider instance = ServiceProvider.instance();
            ApiService service;
            String baseBaseUrl = baseUrl;
            // TextUtils.isEmpty treats both null and an empty string as unset.
            if (TextUtils.isEmpty(baseBaseUrl)) {
                service = instance.defaultService();
            } else {
                service = instance.retrofitProvider.getRetrofit(baseBaseUrl).create(ApiService.class);
            }

            return service.downloadStream(url, headers, queries)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }

}

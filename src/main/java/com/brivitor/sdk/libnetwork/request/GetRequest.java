/*
 * Runs a GET through the Retrofit service for the builder's base URL and client and wraps the raw
 * body in an HttpResult. A failure is turned into its text form and recorded in the builder's
 * error field, so the mapping step receives a string on failure too and the result is built with
 * that error. Work runs on an IO thread and results arrive on the Android main thread.
 */
package com.brivitor.sdk.libnetwork.request;

import com.brivitor.sdk.libnetwork.response.HttpResult;
import com.brivitor.sdk.libnetwork.response.ResultFactory;
import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

/**
 * 描述：
 * Get 请求
 */

public class GetRequest extends BaseRequest {

    public static final class Builder extends BaseRequest.RequestBuilder2<Builder> {

        public OkHttpClient okHttpClient;

        public final Builder okClient(OkHttpClient okClient) {
            this.okHttpClient = okClient;
            return this;
        }

        public final Observable<HttpResult<String>> execute() {
            Class<String> responseClass = String.class;
            // Clearing error on subscribe keeps a failure from an earlier run of the same builder
            // out of the new result.
            return ServiceProvider.instance().getRetroService(baseUrl, okHttpClient)
                    .getString(url, headers, queries)
                    .doOnSubscribe(d -> Builder.this.error = null)
                    .onErrorReturn(e -> Builder.this.errorToString(e))
                    .map(new Function<String, HttpResult<String>>() {
                        @Override
                        public HttpResult<String> apply(String body) throws Exception {
                            Type type = responseClass;
                            return Builder.this.parseResponse(type, body);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        private String errorToString(Throwable e) throws Exception {
            if (e == null) {
                return "Unknown throwable onErrorReturn";
            }
            this.error = e;
            return e.toString();
        }

        private HttpResult parseResponse(Type type, String body) throws Exception {
            // The full URL is plain concatenation of baseUrl and url; a GET has no form params, so
            // null is passed.
            return ResultFactory.build(baseUrl + url, queries, headers, null, error, body, type);
        }
    }


}

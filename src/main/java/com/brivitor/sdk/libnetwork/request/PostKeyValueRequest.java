/*
 * Sends a form-encoded POST and wraps the response text in an HttpResult. Form fields gather in
 * params through param and paramMap; execute posts them with the query map, turns a failure into
 * its text while recording it in error, then builds the result from URL, queries, headers, params,
 * error and body. Network work runs on an IO thread and delivery happens on the Android main
 * thread.
 */
package com.brivitor.sdk.libnetwork.request;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.response.HttpResult;
import com.brivitor.sdk.libnetwork.response.ResultFactory;
import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * <pre>
 *  Form Post
 * </pre>
 */

public final class PostKeyValueRequest extends BaseRequest {

    public static final class Builder extends BaseRequest.RequestBuilder2<Builder> {

        public OkHttpClient okHttpClient;
        /**
         * Package-visible, so it can be replaced; ensureParams restores an empty map when it is
         * null.
         */
        Map<String, String> params = new HashMap<>(0);

        private void ensureParams() {
            if (params == null) {
                params = new HashMap<>();
            }
        }

        public final Builder param(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            ensureParams();
            params.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * The given map must not be null since it is iterated; entries with empty keys are
         * dropped, null values become empty strings and existing keys are overwritten.
         */
        public final Builder paramMap(Map<String, String> params) {
            ensureParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    this.params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return this;
        }

        public final Builder okClient(OkHttpClient okClient) {
            this.okHttpClient = okClient;
            return this;
        }

        public final Observable<HttpResult<String>> execute() {
            return ServiceProvider.instance().getRetroService(baseUrl, okHttpClient)
                    .postForm(url, queries, params)
                    .doOnSubscribe(d -> error = null)
                    .onErrorReturn(new Function<Throwable, String>() {
                        @Override
                        public String apply(Throwable e) throws Exception {
                            if (e == null) {
                                return "Unknown throwable onErrorReturn";
                            }
                            error = e;
                            return e.toString();
                        }
                    })
                    .map(new Function<String, HttpResult<String>>() {
                        @Override
                        public HttpResult<String> apply(String responseBody) throws Exception {
                            // Both the recorded error and the body, which after a failure is the
                            // exception's text, go to ResultFactory.
                            return ResultFactory.build(baseUrl + url, queries, headers, params,
                                    error, responseBody, String.class);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}

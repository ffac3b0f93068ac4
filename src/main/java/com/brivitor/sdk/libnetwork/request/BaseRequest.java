/*
 * Holds the fluent builder state shared by the HTTP requests: base URL, relative URL, headers,
 * query parameters and the last failure. The self-referencing type parameter lets each setter
 * return the concrete builder so calls chain.
 */
package com.brivitor.sdk.libnetwork.request;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.retrofit.service.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {

    public static abstract class RequestBuilder2<B extends RequestBuilder2> {

        protected String baseUrl;
        protected boolean enabled = true;

        protected String url;
        protected Map<String, String> headers = new HashMap<>();
        protected Map<String, String> queries = new HashMap<>();
        protected Throwable error;


        public final B baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return (B) this;
        }

        /**
         * If no base URL was set yet, the service's default is taken; a later baseUrl call still
         * replaces it.
         */
        public final B url(String url) {
            this.url = url;

            if (this.baseUrl == null) {
                this.baseUrl = ServiceProvider.instance().retrofitProvider.defaultBaseUrl;
            }
            return (B) this;
        }


        /**
         * Empty or null keys are skipped and null values are stored as empty strings.
         */
        public final B query(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return (B) this;
            }
            if (this.queries == null) {
                this.queries = new HashMap<>();
            }
            this.queries.put(key, value == null ? "" : value);
            return (B) this;
        }

    }


}

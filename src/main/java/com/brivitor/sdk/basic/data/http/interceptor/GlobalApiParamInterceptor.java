/*
 * Adds shared headers, extra query and form parameters, and a `cliSign` signature to each outgoing
 * OkHttp request before passing it on. `intercept` rebuilds the request in a fixed order: headers
 * first, then the fields of a urlencoded POST body, then the URL's own query parameters and the
 * configured GET or POST parameters. All of these are collected into one pooled, collator-sorted
 * `TreeMap`. `computeSign` turns that map into an MD5-based token, and the map is cleared and
 * returned to the pool. The nested `Builder` fills the parameter maps and URL sets, and is the
 * only way to create an instance.
 */
package com.brivitor.sdk.basic.data.http.interceptor;

import android.text.TextUtils;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.data.http.helper.TreeMapPool;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 向http请求添加公有参数
 */

public class GlobalApiParamInterceptor implements Interceptor {


    /**
     * Each pair is appended with `add`, so a header the request already has under the same name
     * stays alongside the new one.
     */
    private Map<String, String> extraHeaders = new ConcurrentHashMap<>();
    /**
     * Each entry goes to `Headers.Builder.add(String)`, which takes one whole "Name: value" line.
     */
    private List<String> rawHeaders = new ArrayList<>();

    //全末请求sign校验的参数
    public Map<String, String> getQueryParamsMap = new ConcurrentHashMap<>();
    /**
     * Used instead of `getQueryParamsMap` when the request method is POST; the `Builder` never
     * stores an empty key, and stores a null value as "".
     */
    public Map<String, String> postQueryParamsMap = new ConcurrentHashMap<>();
    //全末请求body校验的参数
    private Map<String, String> commonFormParams = new ConcurrentHashMap<>();

    //url
    public Set<String> ignoreGlobalParamUrls = new HashSet<>();
    /**
     * URLs in this set are signed with `AppBuildConfig.APP_KEY` rather than the default key
     * string; like `ignoreGlobalParamUrls`, it matches on the full URL string, query included.
     */
    private Set<String> tornadoSignKeyUrls = new HashSet<>();

    /**
     * Instances come only from `Builder`, which fills the maps and sets before `build()` hands the
     * object out.
     */
    private GlobalApiParamInterceptor() {

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        // The original request is only read; every change goes into `requestBuilder`, which is
        // built once at the end.
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        // add headers
        Headers.Builder headerBuilder = originalRequest.headers()
                .newBuilder();
        for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
            headerBuilder.add(header.getKey(), header.getValue());
        }
        for (String rawHeader : rawHeaders) {
            headerBuilder.add(rawHeader);
        }

        requestBuilder.headers(headerBuilder.build());
        // `addHeader` appends, so a "Connection" header already on the request is not replaced.
        requestBuilder.addHeader("Connection", "close");

        //从对象池中获取treemap
        TreeMapPool pool = TreeMapPool.InstanceHolder.getInstance();
        // A map taken from the pool may still hold entries from earlier use, so it is cleared
        // before any parameter goes in.
        TreeMap<String, String> signParams = pool.treeMaps.poll();
        if (signParams == null) {
            // Ordering keys with a `Collator` sorts them by locale collation rather than by raw
            // character codes, and this order fixes the string that gets signed.
            signParams = new TreeMap<>(Collator.getInstance());
        } else {
            signParams.clear();
        }
        //add common form params to POST Method
        if ("POST".equals(originalRequest.method())) {
            // Only a POST with a body whose subtype is "x-www-form-urlencoded" gets form
            // parameters; every other body is sent unchanged and adds nothing to the signature.
            if (originalRequest.body() != null) {
                MediaType contentType = originalRequest.body().contentType();
                if (contentType != null) {
                    String mBodyFormat = contentType.subtype();
                    if (mBodyFormat != null) {
                        switch (mBodyFormat) {
                            case "x-www-form-urlencoded":
                                addFormBodyParams(originalRequest, requestBuilder, signParams);
                                break;
                            case "multipart/form-data":
                                break;
                            case "application/json":
                                break;
                        }
                    }
                }
            }

        }

        //参数From Url
        HttpUrl.Builder urlBuilder = addQueryParams(originalRequest, signParams);

        // The ignore check is an exact match on the complete URL, so the same path with a
        // different query string still gets the signature.
        String requestUrl = originalRequest.url().toString();
        if (!ignoreGlobalParamUrls.contains(requestUrl)) {
            // The signature covers body fields, original query parameters and added global
            // parameters together, because all of them were put into `signParams` above.
            urlBuilder.addQueryParameter("cliSign", computeSign(signParams, tornadoSignKeyUrls.contains(requestUrl) ? AppBuildConfig.APP_KEY : "SIGN_SECRET_PLACEHOLDER"));
        }

        requestBuilder.url(urlBuilder.build());

        //相关对象回收
        TreeMapPool treeMapPool = TreeMapPool.InstanceHolder.getInstance();
        if (signParams != null){
            try {
                signParams.clear();
                // The map is returned to the pool before `proceed`, since the signature is already
                // in `urlBuilder` and the map is no longer read.
                treeMapPool.treeMaps.offer(signParams);
            } catch (Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        }
        return chain.proceed(requestBuilder.build());
    }

    // 对FormBody 添加针对Body参数的校验
    private void addFormBodyParams(Request originalRequest, Request.Builder requestBuilder, TreeMap<String, String> signParams) {
        // The cast holds because the only caller passes requests whose body subtype is
        // "x-www-form-urlencoded".
        FormBody body = (FormBody) originalRequest.body();
        if (body == null && commonFormParams.size() == 0) {
            return;
        }
        // A new body is built with the original fields first and the common form fields after
        // them; in `signParams` a common field replaces a body field of the same name.
        FormBody.Builder builder = new FormBody.Builder();
        if (body != null) {
            for (int i = 0; i < body.size(); i++) {
                signParams.put(body.name(i), body.value(i));
                builder.add(body.name(i), body.value(i));
            }
        }
        String requestUrl = originalRequest.url().toString();
        if (!ignoreGlobalParamUrls.contains(requestUrl)) {
            for (Map.Entry<String, String> param : commonFormParams.entrySet()) {
                signParams.put(param.getKey(), param.getValue());
                builder.add(param.getKey(), param.getValue());
            }
        }
        // Swaps in the rebuilt body; the method stays POST.
        requestBuilder.post(builder.build());
    }

    /**
     * 添加参数
     */
    private HttpUrl.Builder addQueryParams(Request originalRequest, TreeMap<String, String> signParams) {
        // Original query values go in after any body fields, so a query parameter overwrites a
        // same-named body field in the signature map.
        for (int i = 0; i < originalRequest.url().querySize(); i++) {
            signParams.put(originalRequest.url().queryParameterName(i), originalRequest.url().queryParameterValue(i));
        }

        String requestUrl = originalRequest.url().toString();
        // Requests to any of the four payment gateway paths are matched by substring, so any host
        // or query around the path still counts.
        final boolean isGateWay = requestUrl.contains("fingerpaydl/gateway.html") ||
                requestUrl.contains("fingerpay/gateway.html") ||
                requestUrl.contains("fingerpay/flow/gateway.html") ||
                requestUrl.contains("fingerpay/gatewayV2.html") ? true : false;
        // add query params
        Map<String, String> queryParams = "POST".equals(originalRequest.method()) ? postQueryParamsMap : getQueryParamsMap;

        //支付网关接口不添加 os=android
        HttpUrl.Builder builder = originalRequest.url().newBuilder();
        // For an ignored URL no global query parameter is added, and the original query parameters
        // stay in the signature map.
        if (!ignoreGlobalParamUrls.contains(requestUrl)) {
            for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                // Only the exact pair os=android is dropped for gateway URLs; any other value of
                // "os" is still added.
                if (isGateWay && "os".equals(queryParam.getKey()) && "android".equals(queryParam.getValue())) {
                    continue;
                }
                builder.addQueryParameter(queryParam.getKey(), queryParam.getValue());
                signParams.put(queryParam.getKey(), queryParam.getValue());
            }
        }
        return builder;
    }

    /**
     * Joins entries as key=value with "&" in collator order, drops the leading "&", appends
     * `signKey` and hashes the result. For example, {b=2, a=1} gives "a=1&b=2" plus the key. An
     * empty map yields "".
     */
    private static String computeSign(TreeMap<String, String> temp, String signKey) {
        String signResult = "";

        for (Map.Entry<String, String> entry : temp.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            // Setting "" on an existing key only changes that entry's value, so the loop keeps
            // iterating and the same entry then reads "".
            if (entry.getValue() == null) {
                temp.put(entry.getKey(), "");
            }

            signResult += "&" + entry.getKey() + "=" + entry.getValue();
        }

        if (signResult.length() > 0) {
            signResult = signResult.substring(1, signResult.length()) + signKey;
            signResult = StringHelper.stringToMD5(signResult);
            if (TextUtils.isEmpty(signResult)) {
                return "";
            }
            //substring
            String beginIndex = signResult.substring(8, 24);
            // The token is the 16 characters at indexes 8 through 23 of the hash string.
            return beginIndex;
        }

        return "";
    }

    /**
     * Each setter writes straight into the one interceptor created in the constructor and returns
     * this for chaining.
     */
    public static final class Builder {
        public GlobalApiParamInterceptor interceptor;

        public Builder() {

            interceptor = new GlobalApiParamInterceptor();
        }

        /**
         * An empty or null key is skipped, and a null value becomes "" before it is stored.
         */
        public final Builder addPostQueryParam(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            if (value == null) {
                value = "";
            }

            interceptor.postQueryParamsMap.put(key, value);
            return this;
        }

        public final Builder addGetQueryParam(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            if (value == null) {
                value = "";
            }

            interceptor.getQueryParamsMap.put(key, value);
            return this;
        }

        /**
         * A URL added here skips the common form fields, the global query parameters and the
         * `cliSign` parameter.
         */
        public final Builder addIgnoreGlobalParamUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return this;
            }

            interceptor.ignoreGlobalParamUrls.add(url);
            return this;
        }

        public final Builder addTornadoSignKeyUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return this;
            }

            interceptor.tornadoSignKeyUrls.add(url);
            return this;
        }

        /**
         * Returns the same instance on every call, so later setter calls still change an
         * interceptor that was already built.
         */
        public final GlobalApiParamInterceptor build() {
            return interceptor;
        }
    }

    /**
     * Exposes the live map, so entries put into it later apply to requests that follow.
     */
    public final Map<String, String> getQueryParamsMap() {
        return getQueryParamsMap;
    }

    public final Map<String, String> getPostQueryParamsMap() {
        return postQueryParamsMap;
    }
}

/*
 * Holds a snapshot of one HTTP request, its URL plus query, header and form maps, so that a result
 * can carry what was sent. Each map field starts as an empty map.
 */
package com.brivitor.sdk.libnetwork.response;

import java.util.HashMap;
import java.util.Map;

public final class RequestRecord {

    /**
     * 请求Url
     */
    public String url;
    /**
     * 请求参数
     */
    Map<String, String> queryParams = new HashMap<>(0);

    /**
     * 请求头
     */
    Map<String, String> headers = new HashMap<>(0);

    /**
     * 请求表单
     */
    Map<String, String> bodyParams = new HashMap<>(0);

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the given map reference itself, so later changes to the caller's map show through
     * here. Passing null leaves the field null.
     */
    public final void setQeuryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public final void setBodyParams(Map<String, String> bodyParams) {
        this.bodyParams = bodyParams;
    }
}

/*
 * Turns the raw outcome of a request into an HttpResult. It records the request in a
 * RequestRecord, keeps any exception, and sets the response either to the raw body or to an object
 * that Gson parses from it.
 */
package com.brivitor.sdk.libnetwork.response;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

public final class ResultFactory {

    /**
     * One shared Gson instance is reused by every build call.
     */
    private static Gson gson = new Gson();
    /**
     * @param query   请求参数表
     * @param headers 请求头部
     * @param form    请求表单
     * @param ex      异常信息
     * @param body    原始返回内容
     * @param type    java类型
     * @param <T>     泛型
     * @return 原始的http请求数据
     */
    public static <T> HttpResult<T> build(String url, Map<String, String> query, Map<String, String> headers, Map<String, String> form, Throwable ex, String body, Type type) {
        RequestRecord requestRecord = new RequestRecord();
        requestRecord.setUrl(url);
        // Null maps are skipped, so the record keeps its empty default maps instead of holding
        // null.
        if (query != null)
            requestRecord.setQeuryParams(query);
        if (headers != null)
            requestRecord.setHeaders(headers);
        if (form != null)
            requestRecord.setBodyParams(form);
        HttpResult<T> result = new HttpResult<>();
        result.requestRecord = requestRecord;
        if (ex != null)
            result.throwable = ex;
        // When an exception is present, or the caller asked for String, the body is stored
        // unparsed. Otherwise Gson parses it into the given type: with type Foo.class and body
        // {"a":1}, the result is a Foo.
        if (type == String.class || ex != null)
            result.response = (T) body;
        else
            result.response = gson.fromJson(body, type);
        return result;
    }
}

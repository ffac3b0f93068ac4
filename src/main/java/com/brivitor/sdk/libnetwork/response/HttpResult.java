package com.brivitor.sdk.libnetwork.response;

/**
 * One request's outcome: what was sent, the body (raw text or parsed), and the failure if the call
 * failed.
 *
 * @param <T> 返回内容的类型
 */
public class HttpResult<T> {
    public RequestRecord requestRecord;
    public T response;
    public Throwable throwable;
}

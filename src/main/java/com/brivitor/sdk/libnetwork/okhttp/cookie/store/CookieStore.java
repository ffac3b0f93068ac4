package com.brivitor.sdk.libnetwork.okhttp.cookie.store;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Its iterator must support remove, because SyncCookieJar uses it to drop expired cookies.
 */
public interface CookieStore extends Iterable<Cookie> {

    /**
     * Add all {@link Cookie}s into the storage.
     *
     * @param cookies cookies
     */
    void addAll(Collection<Cookie> cookies);

}

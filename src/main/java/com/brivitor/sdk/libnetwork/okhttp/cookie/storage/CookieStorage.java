package com.brivitor.sdk.libnetwork.okhttp.cookie.storage;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Persistent side of the cookie jar: holds the persistent cookies across process restarts.
 */
public interface CookieStorage {

    List<Cookie> load();

    void save(Collection<Cookie> cookies);

    void remove(Collection<Cookie> cookies);
}

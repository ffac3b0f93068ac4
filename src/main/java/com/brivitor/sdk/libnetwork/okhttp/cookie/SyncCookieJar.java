/*
 * Cookie jar that keeps every received cookie in memory and writes persistent ones to storage. The
 * constructor first loads persisted cookies into memory; saveFromResponse adds to both;
 * loadForRequest drops expired cookies from memory and storage, then returns those matching the
 * URL. Both callbacks are synchronized on the jar, so the in-memory store is never iterated and
 * changed by two calls at once.
 */
package com.brivitor.sdk.libnetwork.okhttp.cookie;

import com.brivitor.sdk.libnetwork.okhttp.cookie.store.CookieStore;
import com.brivitor.sdk.libnetwork.okhttp.cookie.storage.CookieStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class SyncCookieJar implements AppCookieJar {

    private CookieStore cookieStore;
    private CookieStorage persistence;

    public SyncCookieJar(CookieStore cookieStore, CookieStorage persistence) {
        this.cookieStore = cookieStore;
        this.persistence = persistence;
        // Persisted cookies are loaded into memory once, so later requests read only the in-memory
        // store.
        cookieStore.addAll(persistence.load());
    }

    @Override
    public final synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.addAll(cookies);
        CookieStorage storage = persistence;
        List<Cookie> persistCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Session cookies (not persistent) live only in memory and are gone when the process
            // ends.
            if (cookie.persistent()) {
                persistCookies.add(cookie);
            }
        }
        storage.save(persistCookies);
    }

    @Override
    public final synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> removeExpiresCookies = new ArrayList<>();
        List<Cookie> value = new ArrayList<>();
        Iterator<Cookie> iterator = cookieStore.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // A cookie whose expiry time is earlier than now is removed; e.g. expiresAt 1000 with
            // current time 2000 is expired.
            boolean isExpires = cookie.expiresAt() < System.currentTimeMillis();
            if (isExpires) {
                removeExpiresCookies.add(cookie);
                iterator.remove();
            } else {
                if (cookie.matches(url)) {
                    value.add(cookie);
                }
            }
        }
        // Runs even when the list is empty, keeping storage in step with memory.
        persistence.remove(removeExpiresCookies);
        return value;
    }
}

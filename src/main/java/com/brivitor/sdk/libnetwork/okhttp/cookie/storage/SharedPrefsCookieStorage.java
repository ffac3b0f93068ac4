/*
 * Implements CookieStorage on the "CookiePersistence" preferences file. save and remove derive
 * each key from the cookie's identity, so saving a cookie with the same identity replaces the
 * older entry. load walks every entry and rebuilds cookies by parsing the stored text against the
 * URL part of the key. Entries that cannot be parsed are skipped but stay in the file.
 */
package com.brivitor.sdk.libnetwork.okhttp.cookie.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in shared preferences, one entry per cookie identity (scheme, domain, path, name),
 * the value being the cookie in Set-Cookie form.
 */
public final class SharedPrefsCookieStorage implements CookieStorage {

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookieStorage(Context context) {
        this.sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public final List<Cookie> load() {
        // The map size is only the initial capacity, and skipped entries make the list shorter.
        List<Cookie> cookies = new ArrayList<>(sharedPreferences.getAll().size());
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // The cast assumes every entry in this file is a String.
            Cookie cookie = decode(entry.getKey(), (String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public final void save(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // cookie.toString gives the Set-Cookie form that decode feeds back to Cookie.parse.
            editor.putString(createCookieKey(cookie), cookie.toString());
        }
        editor.apply();
    }

    @Override
    public final void remove(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(createCookieKey(cookie));
        }
        editor.apply();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    /**
     * The key's URL part is the cookie's origin, so parsing against it restores domain and path.
     */
    private static Cookie decode(String key, String value) {
        if (value == null) {
            return null;
        }
        int index = key.lastIndexOf('|');
        HttpUrl url = HttpUrl.parse(index < 0 ? key : key.substring(0, index));
        if (url == null) {
            return null;
        }
        // Cookie.parse returns null when the text does not parse or its domain does not match the
        // URL, and load then skips the entry.
        return Cookie.parse(url, value);
    }
}

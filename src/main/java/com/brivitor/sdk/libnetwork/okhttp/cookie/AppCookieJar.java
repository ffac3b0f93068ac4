package com.brivitor.sdk.libnetwork.okhttp.cookie;

import okhttp3.CookieJar;

/**
 * Marker type for the library's {@link CookieJar} implementations.
 *
 * @see CookieJar
 */
public interface AppCookieJar extends CookieJar {

}

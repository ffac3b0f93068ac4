/*
 * Wraps a Cookie so hash-based sets treat cookies with the same name, domain, path, secure and
 * hostOnly flags as one entry, ignoring value and expiry. equals and hashCode read the same five
 * fields, which keeps equal keys in one hash bucket.
 */
package com.brivitor.sdk.libnetwork.okhttp.cookie.store;

import okhttp3.Cookie;

final class CookieKey {

    Cookie cookie;

    CookieKey(Cookie cookie) {
        this.cookie = cookie;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CookieKey)) {
            return false;
        }

        CookieKey cookieKey = (CookieKey) obj;
        return cookieKey.cookie.name().equals(this.cookie.name())
            && cookieKey.cookie.domain().equals(this.cookie.domain())
            && cookieKey.cookie.path().equals(this.cookie.path())
            && cookieKey.cookie.secure() == this.cookie.secure()
            && cookieKey.cookie.hostOnly() == this.cookie.hostOnly();
    }

    @Override
    public final int hashCode() {
        /* Odd prime numbers */
        int result = 17;
        result = 31 * result + this.cookie.name().hashCode();
        result = 31 * result + this.cookie.domain().hashCode();
        result = 31 * result + this.cookie.path().hashCode();
        // Booleans map to 0 for true and 1 for false; only consistency with equals matters here.
        result = 31 * result + (this.cookie.secure()?0:1);
        result = 31 * result + (this.cookie.hostOnly()?0:1);
        return result;
    }

}

/*
 * In-memory cookie set keyed by CookieKey, where a newer cookie with the same identity replaces
 * the older one. The iterator unwraps each key to its Cookie and supports removal, which
 * SyncCookieJar uses to drop expired cookies.
 */
package com.brivitor.sdk.libnetwork.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;

public final class MemoryCookieStore implements CookieStore {

    private Set<CookieKey> cookies;

    public MemoryCookieStore() {
        cookies = new HashSet<>();
    }

    @Override
    public final void addAll(Collection<Cookie> cookies) {
        List<CookieKey> list = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            list.add(new CookieKey(cookie));
        }
        for (CookieKey entry : list) {
            // HashSet.add leaves an existing equal element in place, so the old entry is removed
            // first; otherwise a refreshed cookie with the same name, domain and path would keep
            // its stale value and expiry.
            this.cookies.remove(entry);
            this.cookies.add(entry);
        }
    }

    @Override
    public final Iterator<Cookie> iterator() {
        return new CookieIterator();
    }

	/**
	 * Raw Iterator type; next() returns the unwrapped Cookie.
	 */
	final class CookieIterator implements Iterator {

        private Iterator<CookieKey> iterator;

        public CookieIterator() {
            this.iterator = cookies.iterator();
        }

        @Override
        public final boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public final void remove() {
            // Removes the current entry from the backing set itself.
            iterator.remove();
        }

        @Override
        public final Cookie next() {
            return iterator.next().cookie;
        }
    }

}

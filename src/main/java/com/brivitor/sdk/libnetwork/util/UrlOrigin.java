package com.brivitor.sdk.libnetwork.util;

public final class UrlOrigin {

    public static String extractBaseUrl(String originUrl) {
        int index = originUrl.indexOf("://");
        // Without "://" there is no scheme, so the result is "".
        if (index == (-1)) {
            return "";
        }
        int schemeIndex = index + 3;
        String scheme = originUrl.substring(0, schemeIndex);
        String destUrl = originUrl.substring(schemeIndex);
        int path = 0;
        String baseUrl = "";
        path = destUrl.indexOf("/");
        if (path != (-1)) {
            baseUrl = destUrl.substring(0, path + 1);
        } else {
            baseUrl = destUrl + "/";
        }
        return scheme + baseUrl;
    }

}

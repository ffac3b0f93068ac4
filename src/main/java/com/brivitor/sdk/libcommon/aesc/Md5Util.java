/*
 * Static facade that hands MD5 hashing to StringHelper; the private constructor blocks
 * instantiation.
 */
package com.brivitor.sdk.libcommon.aesc;

import com.brivitor.sdk.libcommon.commonutil.StringHelper;

/**
 * MD5 签名
 */
public final class Md5Util {

    private Md5Util() {
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String encode(String origin) {
        // Behaves exactly as StringHelper.stringToMD5, so a null input returns "".
        return StringHelper.stringToMD5(origin);
    }
}

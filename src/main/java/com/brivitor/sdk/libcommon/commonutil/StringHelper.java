/*
 * Static string helpers: regex checks for a mainland mobile number and a password, an MD5 hex
 * digest, a character-wise XOR transform that undoes itself, and byte decoding with a charset
 * fallback. The patterns are compiled once and reused, and each check rejects null or empty input
 * before matching.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串工具：手机号、密码格式校验，MD5 与本地密码的可逆变换
 */
public final class StringHelper {
    /**
     * 1, then a digit from 3 to 9, then nine more digits: 13912345678 matches, 12912345678 does
     * not, and a twelfth digit fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 8 到 16 位，字母和数字都要有
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,16}$");

    private StringHelper() {
    }

    /**
     * 是否中国大陆手机号（11 位，1 开头，第二位 3-9）
     */
    public static boolean isMobileNO(String mobiles) {
        return !TextUtils.isEmpty(mobiles) && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 密码是否为 8 到 16 位字母和数字组合
     */
    public static boolean checkPassWordNO(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    /**
     * 32 位小写十六进制 MD5，输入为 null 或出错时返回 ""
     */
    public static String stringToMD5(String string) {
        if (string == null) {
            return "";
        }
        try {
            // Encoding explicitly as UTF-8 keeps the digest the same whatever the platform's
            // default charset is.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Integer.toHexString drops a leading zero, so bytes below 0x10 are padded: 0x0A
                // becomes "0a". This keeps the 16-byte digest at exactly 32 characters.
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            Rlog.e("StringHelper", "stringToMD5: " + e.getMessage());
            return "";
        }
    }

    /**
     * 本地保存密码用的可逆变换：每个字符与 't' 异或，再调用一次即还原
     */
    public static String convertMD5(String inStr) {
        if (inStr == null) {
            return null;
        }
        char[] a = inStr.toCharArray();
        for (int i = 0; i < a.length; i++) {
            // XOR with one constant undoes itself: 'a' (0x61) ^ 0x74 = 0x15, and 0x15 ^ 0x74 =
            // 0x61 again.
            a[i] = (char) (a[i] ^ 't');
        }
        return new String(a);
    }

    /**
     * 按指定编码把字节转成字符串，编码不支持时用默认编码
     */
    public static String getString(byte[] bytes, String charsetName) {
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            // The fallback uses the platform's default charset, so the text can differ between
            // devices.
            return new String(bytes);
        }
    }
}

/*
 * Encrypts text with Triple DES in CBC mode, deriving the key from a string and the IV from a
 * timestamp, and returns it as single-line Base64. Any failure, including a null argument, is
 * logged and yields "", so callers cannot tell an error from an empty result. It also re-exports
 * StringHelper's MD5.
 */
package com.brivitor.sdk.libcommon.aesc;

import android.util.Base64;

import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密（第三方登录参数）与 MD5
 */
public final class TripleDesUtil {

    private TripleDesUtil() {
    }

    /**
     * DESede/CBC/PKCS5Padding 加密，结果 Base64（无换行）。密钥取 key 的 UTF-8 字节补足/截取到 24 字节，
     * 向量取时间戳十进制的后 8 位。出错时返回 ""。
     */
    public static String get3DES(String content, long timestamp, String key) {
        try {
            // DESede needs a 24-byte key, and Arrays.copyOf pads a shorter UTF-8 key or cuts a
            // longer one to exactly that length.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
            String time = String.valueOf(timestamp);
            // Left-padding keeps the substring index below from going negative: 12345 becomes
            // "00012345", while 123456789012 keeps only its last eight digits, "56789012".
            while (time.length() < 8) {
                time = "0" + time;
            }
            // Eight ASCII digits make eight bytes, the block size that the CBC IV must match.
            byte[] iv = time.substring(time.length() - 8).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Rlog.e("TripleDesUtil", "get3DES: " + e.getMessage());
            return "";
        }
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String stringToMD5(String origin) {
        // Same result as Md5Util.encode, since both delegate to StringHelper.
        return StringHelper.stringToMD5(origin);
    }
}

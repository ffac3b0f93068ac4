/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, a fixed IV and a key from the
 * imported key class, and returns the ciphertext as Base64Util text. Any failure is printed and
 * becomes null.
 */
package com.brivitor.sdk.base.utils;

import com.brivitor.redfingerkey.BriviTorKey;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {
    private static final byte[] ivBytes = "1545456413215484".getBytes();

    private static String encryptAes(String content, String encryptKey) {
        byte[] encryptBytes;
        String result;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] data = content.getBytes("utf-8");
            // The key text becomes bytes in the platform default charset; their count must be a
            // valid AES key size or init throws, giving null. Example: 5 content bytes pad to one
            // 16-byte block, which encodes to 24 characters.
            SecretKeySpec skeySpec = new SecretKeySpec(encryptKey.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            encryptBytes = cipher.doFinal(data);
            return Base64Util.encode(encryptBytes);
        } catch (Exception e) {
            result = e.getMessage();
            ConsoleLogger.printMessage(result);
        }
        return null;
    }


    public static String encrypt(String content) {
        Rlog.d("RfSdk", "encrypt");
        return encryptAes(content, BriviTorKey.briviTorKey());
    }


}

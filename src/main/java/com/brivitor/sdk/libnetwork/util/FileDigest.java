/*
 * Computes a file's MD5 as an uppercase hex string. md5OfFile turns a null or blank path into no
 * file, digestFile streams the file through a DigestInputStream and returns null when the file is
 * missing or reading fails, and toHex maps null or empty bytes to "". Callers therefore get "" on
 * any failure and 32 hex characters on success.
 */
package com.brivitor.sdk.libnetwork.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileDigest {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static int bufferSize = 8192;

    public static String md5OfFile(String filepath) {
        File file = null;
        // a null or blank path yields no file
        boolean block = true;
        if (filepath != null) {
            int isLen = filepath.length();
            int k = 0;
            // Stops at the first non-whitespace character; "" or "   " leave block true and no
            // File is created.
            while (k < isLen) {
                if (!Character.isWhitespace(filepath.charAt(k))) {
                    block = false;
                    break;
                }
                k++;
            }
        }
        if (!block) {
            file = new File(filepath);
        }
        return toHex(digestFile(file));
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static byte[] digestFile(File file) {
        // A null or missing file yields null, which toHex turns into "".
        if (file == null || (!file.exists())) {
            return null;
        }

        DigestInputStream digestInputStream = null;
        FileInputStream fileInput;
        MessageDigest messageDigest;
        try {
            fileInput = new FileInputStream(file);
            messageDigest = MessageDigest.getInstance("MD5");
            //noinspection IOResourceOpenedButNotSafelyClosed,resource
            digestInputStream = new DigestInputStream(fileInput, messageDigest);

            // Reading alone feeds each chunk into the digest; the buffer contents are discarded.
            byte[] buffer = new byte[1024 * 256];
            while (true) {
                if (!(digestInputStream.read(buffer) > 0)) {
                    break;
                }
            }
            messageDigest = digestInputStream.getMessageDigest();
            byte[] bytes = messageDigest.digest();
            return bytes;
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the DigestInputStream also closes the wrapped FileInputStream.
            if (digestInputStream != null) {
                try {
                    digestInputStream.close();
                } catch (IOException ioException0) {
                    ioException0.printStackTrace();
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int bytesLen = bytes.length;
        if (bytesLen <= 0) {
            return "";
        }
        // Two hex characters per byte, so a 16-byte MD5 gives 32 characters.
        char[] encoded = new char[bytesLen << 1];
        int j = 0;
        for (int index = 0; index < bytesLen; index++) {
            // The byte is sign-extended to int, but masking with 0xf keeps only the wanted nibble;
            // e.g. 0xAB gives 'A' here and 'B' below.
            encoded[j++] = HEX_DIGITS[bytes[index] >>> 4 & 0xf];
            encoded[j++] = HEX_DIGITS[bytes[index] & 0xf];
        }
        return new String(encoded);
    }

}

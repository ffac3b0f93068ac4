/*
 * Wraps standard Java crypto: AES-CBC encryption returned as Base64, HMAC-SHA1 returned as Base64,
 * and MD5 returned as lowercase hex. The string encrypt delegates to the byte-array encrypt, which
 * builds the cipher, key and IV on each call, so nothing is shared between calls.
 */
package com.baidu.gamebooster.boosterengine.utils

import android.text.TextUtils
import android.util.Base64

import java.nio.charset.Charset
import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.internal.and

object AESUtils {
    const val VIPARA = "1545456413215484"
    private const val AES = "AES"
    private const val SHA1PRNG = "SHA1PRNG"
    private const val CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding"
    const val CODE_TYPE = "UTF-8"
    /**
     * An empty cleartext comes back unchanged; any failure, such as a key whose UTF-8 length is
     * not 16, 24 or 32 bytes, yields null.
     */
    fun encrypt(key: String, cleartext: String): String? {
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext
        }
        try {
            val result = encrypt(key, cleartext.toByteArray(charset = Charset.forName("UTF-8")))
            return String(Base64.encode(result, Base64.NO_WRAP))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @Throws(Exception::class)
    fun encrypt(key: String, clear: ByteArray): ByteArray {
        // The IV is the 16-byte VIPARA string on every call, so the same key and plaintext always
        // give the same ciphertext.
        val ivSpec = IvParameterSpec(VIPARA.toByteArray(charset = Charset.forName("UTF-8")))
        val skeySpec = SecretKeySpec(key.toByteArray(charset = Charset.forName("UTF-8")), AES)
        val cipher = Cipher.getInstance(CBC_PKCS5_PADDING)

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec)
        return cipher.doFinal(clear)

    }

    /**
     * Returns the unwrapped Base64 HMAC-SHA1 of the UTF-8 text; on any error it returns an empty
     * string instead of throwing.
     */
    fun hmacSha1(key: String, text: String): String {
        try {
            val signingKey = SecretKeySpec(key.toByteArray(charset = Charset.forName("UTF-8")), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val secKeyStr = Base64.encode(mac.doFinal(text.toByteArray(charset = Charset.forName("UTF-8"))), Base64.NO_WRAP)
            return String(secKeyStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    
    fun md5(content: String): String {
        var MD5 ="MD5"
        val digest = MessageDigest.getInstance(MD5)
        val digestBytes = digest.digest(content.toByteArray())
        val sb = StringBuilder()
        for (digestByte in digestBytes) {
            // Masking with 0xff maps a negative byte into 0..255; values below 16 give one hex
            // digit and get a leading zero, e.g. 10 becomes 0a, so the 16 digest bytes always
            // yield 32 characters.
            val hexString = Integer.toHexString(digestByte and 0xff)
            if (hexString.length == 1) {
                sb.append("0").append(hexString)
            } else {
                sb.append(hexString)
            }
        }
        var sbStr = sb.toString()
        return sbStr.toLowerCase();
    }

}

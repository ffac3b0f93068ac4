/*
 * Adds signed authentication headers to each request passing through this OkHttp interceptor, then
 * forwards the request down the chain.
 */
package com.baidu.gamebooster.boosterengine.data.backend

import android.util.Log
import java.io.IOException
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val request = chain.request()
            val timestamp = System.currentTimeMillis().toString()
            // Pairs are joined in a fixed order (access key, timestamp, client uuid), and the same
            // timestamp string is sent as a header below, so both sides of the signature match.
            val canonical =
                "X-Auth-Access-Key=" + Backend.ak + "&X-Auth-Timestamp=" + timestamp + "&X-Client-Uuid=" + Backend.cuid
            Log.d("######", canonical)
            val signature = AESUtils.hmacSha1(Backend.sk, canonical)
            val builder: Request.Builder = request.newBuilder()
                .addHeader("X-Client-Uuid", Backend.cuid)
                .addHeader("X-Auth-Access-Key", Backend.ak)
                .addHeader("X-Auth-Timestamp", timestamp)
                .addHeader("X-Auth-Sign", signature)
            chain.proceed(builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including one from signing, is rethrown as IOException, the only
            // checked type that intercept callers expect.
            throw if (e is IOException) e else IOException(e)
        }
    }
}

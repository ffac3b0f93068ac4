/*
 * Copies each outgoing request, appends headers from its own map and from raw header lines, and
 * forces Connection: close before passing the request on.
 */
package com.baidu.gamebooster.boosterengine.data.backend

import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class GlobalApiParamInterceptor : Interceptor {
    val getQueryParamsMap = ConcurrentHashMap<String, String>()
    val postQueryParamsMap = ConcurrentHashMap<String, String>()

    private val headerLinesList: MutableList<String?> = ArrayList()
    private val headerParamsMap = ConcurrentHashMap<String, String>()
    private val bodyParamsMap = ConcurrentHashMap<String, String>()
    private val ignoreUrls: Set<String> = HashSet()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder =
            originalRequest.newBuilder()

        // Headers are appended rather than replaced, so a name already on the request can end up
        // carrying several values.
        injectHeaders(originalRequest, requestBuilder)

        return chain.proceed(requestBuilder.build())
    }

    private fun injectHeaders(
        originalRequest: Request,
        requestBuilder: Request.Builder
    ) {

        val newHeaderBuilder =
            originalRequest.headers.newBuilder()
        for ((key, value) in headerParamsMap) {
            newHeaderBuilder.add(key, value)
        }

        for (line in headerLinesList) {
            // Each entry must be a full "name: value" line, and a null entry throws here.
            newHeaderBuilder.add(line!!)
        }
        requestBuilder.headers(newHeaderBuilder.build())

        // This must come after the headers call above, which replaces the builder's whole header
        // set and would otherwise drop it.
        requestBuilder.addHeader("Connection", "close")
    }
}

package com.baidu.gamebooster.boosterengine.network

import java.io.IOException
import okhttp3.Headers

/**
 * Result of a call made through DeferredNetworkResponseAdapter
 * @param S Type of the response body for a successful request
 * @param E Type of the response body for a failed request
 **/
sealed class NetworkResponse<out S : Any, out E : Any> {

    /**
     * A 2xx answer with its body.
     */
    data class Success<S : Any>(val body: S, val headers: Headers?) : NetworkResponse<S, Nothing>()

    /**
     * A non-2xx answer. body is the deserialized error body, or null when there was none or it
     * could not be read.
     */
    data class ServerError<E : Any>(val body: E?, val code: Int, val headers: Headers?) : NetworkResponse<Nothing, E>()

    /**
     * The request did not get an answer, e.g. no connection or a timeout.
     */
    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()

    /**
     * Any other failure, e.g. a body that could not be deserialized.
     */
    data class UnknownError(val error: Throwable) : NetworkResponse<Nothing, Nothing>()
}

package com.baidu.gamebooster.boosterengine.network

import java.io.IOException

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.HttpException

/**
 * This code is used when the HttpException carries no response to read a status code from.
 */
const val UNKNOWN_ERROR_RESPONSE_CODE = 520

/**
 * Converts a failed Retrofit HttpCall into a server error, deserializing the error body if present
 *  @param errorConverter the deserializer for the error response
 */
internal fun <E : Any> HttpException.extractFromHttpException(
        errorConverter: Converter<ResponseBody, E>
): NetworkResponse.ServerError<E> {
    val body: ResponseBody? = response()?.errorBody()
    val code: Int = response()?.code() ?: UNKNOWN_ERROR_RESPONSE_CODE
    val headers: Headers? = response()?.headers()

    // An absent or zero-length body gives a null error body without calling the converter. A
    // length of -1 (unknown) still reaches the converter.
    return if (body == null || body.contentLength() == 0L) {
        NetworkResponse.ServerError(body = null, code = code, headers = headers)
    } else {
        // A body that fails to deserialize also yields a null body. The code and headers are kept.
        try {
            NetworkResponse.ServerError(body = errorConverter.convert(body), code = code, headers = headers)
        } catch (e: Exception) {
            NetworkResponse.ServerError(body = null, code = code, headers = headers)
        }
    }
}

/**
 * Extension Method converting a failed Retrofit HttpCall into a NetworkResponse that allows you to
 * differentiate between a network error, a server error response and an unknown error
 * @param errorConverter the deserializer for the error response
 */
internal fun <S : Any, E : Any> Throwable.extractNetworkResponse(
        errorConverter: Converter<ResponseBody, E>
): NetworkResponse<S, E> {
    // IOException is treated as a transport failure and HttpException as a server reply. Any other
    // Throwable becomes UnknownError.
    return when (this) {
        is IOException -> NetworkResponse.NetworkError(this)
        is HttpException -> this.extractFromHttpException(errorConverter)
        else -> NetworkResponse.UnknownError(this)
    }
}

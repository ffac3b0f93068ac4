package com.baidu.gamebooster.boosterengine.network

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response

/**
 * Classifies an HTTP answer that Retrofit delivered as a NetworkResponse.
 */
internal object ResponseHandler {

    /**
     * A 2xx answer is a Success. Its body may be empty only when the success type is Unit; any
     * other empty body is an UnknownError. A non-2xx answer is a ServerError whose body is the
     * converted error body, or null when it is absent or cannot be converted.
     */
    @Suppress("UNCHECKED_CAST")
    fun <S : Any, E : Any> handle(
            response: Response<S>,
            successBodyType: Type,
            errorConverter: Converter<ResponseBody, E>
    ): NetworkResponse<S, E> {
        val body = response.body()
        val headers = response.headers()
        if (response.isSuccessful) {
            return when {
                body != null -> NetworkResponse.Success(body, headers)
                successBodyType == Unit::class.java -> NetworkResponse.Success(Unit as S, headers)
                else -> NetworkResponse.UnknownError(IllegalStateException("empty body for $successBodyType"))
            }
        }
        val errorBody = response.errorBody()
        val error = if (errorBody == null || errorBody.contentLength() == 0L) {
            null
        } else {
            try {
                errorConverter.convert(errorBody)
            } catch (e: Exception) {
                null
            }
        }
        return NetworkResponse.ServerError(body = error, code = response.code(), headers = headers)
    }
}

package com.baidu.gamebooster.boosterengine.network

import java.lang.reflect.Type

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Class for adapting Retrofit Calls into a deferred network api response
 * @param S Type of the response body for a successful request
 * @param U Type of the response body for a failed request
 **/
internal class DeferredNetworkResponseAdapter<S : Any, U : Any>(
        private val successBodyType: Type,
        private val errorConverter: Converter<ResponseBody, U>
) : CallAdapter<S, Deferred<NetworkResponse<S, U>>> {

    /**
     * Retrofit uses this type to choose the converter for a successful body.
     */
    override fun responseType(): Type = successBodyType

    override fun adapt(call: Call<S>): Deferred<NetworkResponse<S, U>> {
        val deferred = CompletableDeferred<NetworkResponse<S, U>>()

        // Cancelling the returned Deferred also cancels the HTTP call. Normal completion leaves
        // the call alone.
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) {
                call.cancel()
            }
        }

        call.enqueue(object : Callback<S> {
            override fun onFailure(call: Call<S>, throwable: Throwable) {
                // If mapping the failure throws, the Deferred completes exceptionally rather than
                // never completing.
                try {
                    deferred.complete(throwable.extractNetworkResponse(errorConverter))
                } catch (e: Throwable) {
                    deferred.completeExceptionally(e)
                }
            }

            override fun onResponse(call: Call<S>, response: Response<S>) {
                // Every HTTP response, including non-2xx codes, is classified by ResponseHandler
                // rather than treated as a failure.
                deferred.complete(ResponseHandler.handle(response, successBodyType, errorConverter))
            }
        })

        return deferred
    }

}

/*
 * Declares the Retrofit calls the SDK makes. Each takes its target through @Url and returns an
 * RxJava2 Observable that performs the request when subscribed.
 */
package com.brivitor.sdk.libnetwork.retrofit.service;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<String> getString(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET
    @Streaming
    Observable<ResponseBody> downloadStream(@Url String lastUrl, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @QueryMap Map<String, String> query, @FieldMap Map<String, String> form);


    /**
     * The RANGE header, for example "bytes=1024-", asks the server for the file from that byte
     * offset onward.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadRange(@Header("RANGE") String range, @Url String fileUrl);
}

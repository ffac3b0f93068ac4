/*
 * Retrofit converter that sends any body value as UTF-8 text/plain made from its string form.
 */
package com.brivitor.sdk.libnetwork.retrofit.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Sends a request body value as its plain text.
 */
public final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

    @Override
    public final RequestBody convert(T value) throws IOException {
        // String.valueOf turns null into the text "null" and any other value into its toString
        // output.
        return RequestBody.create(String.valueOf(value), MEDIA_TYPE);
    }
}

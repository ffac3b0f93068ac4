/*
 * Reads a Retrofit response body fully into a String.
 */
package com.brivitor.sdk.libnetwork.retrofit.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class StringResponseConverter implements Converter<ResponseBody, String> {
    @Override
    public final String convert(ResponseBody value) throws IOException {
        return readString(value);
    }

    /**
     * The finally block closes the body even when string() throws, which releases the underlying
     * response.
     */
    private static String readString(ResponseBody v) throws IOException {
        try {
            return v.string();
        } finally {
            v.close();
        }
    }
}

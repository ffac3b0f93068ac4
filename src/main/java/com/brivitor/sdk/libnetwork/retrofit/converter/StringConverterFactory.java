/*
 * Supplies Retrofit with converters that ignore the declared type. Every response body is read as
 * a String, and every request body goes through RequestBodyConverter.
 */
package com.brivitor.sdk.libnetwork.retrofit.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 将响应体原样转换为String的Converter工厂
 */
public final class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private StringConverterFactory() {
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                    Annotation[] annotations, Retrofit retrofit) {
        // A new converter is returned per lookup, whatever the type and annotations.
        return new StringResponseConverter();
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                  Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter();
    }
}

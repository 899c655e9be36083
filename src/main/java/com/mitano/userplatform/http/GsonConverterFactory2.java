/*
 * Retrofit converter factory whose response converters decrypt each reply body with the stored
 * context, decode escaped Unicode and parse the text with Gson into the type the call declares.
 * Callers register it on a Retrofit builder through createDefault or create. It overrides only
 * response conversion, and the base Converter.Factory returns null for request bodies, so those
 * are left to other factories.
 */
package com.mitano.userplatform.http;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory converter} which uses GSON.
 * <p>
 * Because Gson is so flexible in the types it supports, this converter assumes that it can handle
 * all types. If you are mixing JSON serialization with something else (such as protocol buffers),
 * you must {@linkplain Retrofit.Builder#addConverterFactory(Converter.Factory) add this instance}
 * last to allow the other converters a chance to see their types.
 */
public class GsonConverterFactory2 extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory2 createDefault(Context context) {
        return create(new Gson(), context);
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory2 create(Gson gson, Context context) {
        return new GsonConverterFactory2(gson, context);
    }

    private final Gson gson;
    private Context context;

    private GsonConverterFactory2(Gson gson, Context context) {
        // Only gson is null-checked; a null context is stored as is and handed to every converter
        // it builds.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.context = context;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                  Annotation[] annotations, Retrofit retrofit) {
        // Every response type is accepted, and each request gets its own converter that shares
        // this factory's single gson and context.
        return new GsonResponseConverter<>(gson, type, context);
    }

}

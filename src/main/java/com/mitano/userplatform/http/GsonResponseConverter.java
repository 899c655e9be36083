/*
 * Turns an encrypted response body into an object by decrypting it with the context, decoding
 * Unicode escapes and then parsing it with Gson into the stored type.
 */
package com.mitano.userplatform.http;

import android.content.Context;

import com.mitano.userplatform.common.AesUtils;
import com.mitano.userplatform.common.StringUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 解密及解析json
 *
 */
class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;
    private Context context;

    GsonResponseConverter(Gson gson, Type type, Context context) {
        this.gson = gson;
        this.type = type;
        this.context = context;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reading the body sits outside the try, so an IOException here still propagates and
        // Retrofit reports it as a failure.
        String s = value.string();
        try {
            s = AesUtils.decrypt(s, context);
            s = StringUtils.decodeUnicode(s);
            return gson.fromJson(s, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Builds a signature for a map of request parameters. The pairs are sorted by key, URL-encoded and
 * joined into one string, and that string goes to a native signing routine. The two public methods
 * differ only in the integer mode they pass to the native method, with the same encoded string.
 */
package com.mitano.security;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 生成请求参数的签名
 */
public class SecurityUtil {
    static {
        // The native library has to load before generateSign can run; if it cannot be found,
        // loadLibrary throws UnsatisfiedLinkError while the class initializes.
        System.loadLibrary("KeySecurity");
    }

    /**
     * 对请求参数生成签名
     * @param params 待签名参数
     */
    public static String getSign(Context context, Map<String, String> params) {
        String encodeParams = assembleParams(params);
        // Passes mode 0 here; getSignForCredit passes 1 with the same assembled string.
        return generateSign(context, 0, encodeParams);
    }

    /**
     * 对请求参数生成credit签名
     * @param params 待签名参数
     */
    public static String getSignForCredit(Context context, Map<String, String> params) {
        String encodeParams = assembleParams(params);
        return generateSign(context, 1, encodeParams);
    }

    /**
     * 整合请求参数，生成待签名的字符串
     */
    private static String assembleParams(Map<String, String> map) {
        // Entries are copied into a list so they can be sorted; the map's own iteration order is
        // not relied on.
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(map.entrySet());
        //对所有传入的参数按照字段名从小到大排序（字母升序）
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code units, so uppercase keys sort before
                // lowercase ones ("Z" comes before "a").
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        //使用URLEncoder.encode对参数名和参数值进行urlencode编码
        StringBuilder encodedParams = new StringBuilder();

        try {
            // Each key and value is appended with no separators: {b=2, a="x y"} gives "ax+yb2",
            // because URLEncoder turns a space into '+'.
            for (Map.Entry<String, String> entry : infoIds) {
                // Null or empty keys and values are skipped on their own, so an entry with an
                // empty value contributes only its key.
                if (!TextUtils.isEmpty(entry.getKey())) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                }
                if (!TextUtils.isEmpty(entry.getValue())) {
                    encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On this failure the fixed text itself is returned, and it is passed to the native
            // signer in place of the parameters.
            return "UnsupportedEncodingException";
        }

        return encodedParams.toString();
    }

    private static native String generateSign(Context context, int signAll, String onlyInfo);
}

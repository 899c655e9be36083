/*
 * Rewrites request URLs when the system property names a server, keeping the original host as the
 * first path segment. resolve applies the same rule to a plain string for code outside OkHttp.
 * Both go through redirect, which rereads the property on every call, so a change takes effect on
 * the next request.
 */
package cn.calsavia.easyfm.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting for every host the app names: when the system property "easyfm.server" holds a
 * base URL (for example http://127.0.0.1:8080), each request goes there instead, with its own host
 * as the first path segment, so https://main-api.example/v3/live becomes
 * http://127.0.0.1:8080/main-api.example/v3/live. Unset, requests go to the hosts as named.
 */
public class HostInterceptor implements Interceptor {
    public static final String SERVER_PROPERTY = "easyfm.server";

    /**
     * Returns url as it would be sent: rewritten when the setting is on, unchanged otherwise.
     */
    public static String resolve(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // A url that cannot be parsed is returned untouched rather than failing.
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // HttpUrl.get throws on a malformed property value instead of returning null.
        HttpUrl target = HttpUrl.get(server);
        if (target.host().equals(url.host()) && target.port() == url.port()) {
            return url;
        }
        // newBuilder keeps the query and fragment. Only the scheme, host, port and path change,
        // and the old path follows the host segment.
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                .encodedPath("/" + url.host() + url.encodedPath()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
    }
}

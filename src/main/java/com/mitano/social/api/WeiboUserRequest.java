/*
 * Builds one users/show URL with the app key, the token and the uid as query parameters. It sends
 * the request asynchronously through a new OkHttp client with HostInterceptor added, and posts the
 * outcome to the main thread. A transport failure reaches onWeiboException with the exception
 * message, and an HTTP error reaches it with the response body. A success gives onComplete with
 * the body text.
 */
package com.mitano.social.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.calsavia.easyfm.http.HostInterceptor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks Weibo's users/show API for a user's profile with the signed-in token, through the app's
 * host setting. The listener is called on the main thread with the JSON text, or with the error.
 */
public class WeiboUserRequest {
    private static final String USER_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private final String appKey;
    private final Oauth2AccessToken accessToken;

    public WeiboUserRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public void requestUserInfo(String uid, final RequestListener listener) {
        // HttpUrl's builder percent-encodes each query value.
        HttpUrl url = HttpUrl.get(USER_SHOW_URL).newBuilder()
                .addQueryParameter("source", appKey)
                .addQueryParameter("access_token", accessToken.getToken())
                .addQueryParameter("uid", uid)
                .build();
        // OkHttp runs its callbacks on its worker threads; posting through a handler on the main
        // looper lets listeners touch views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new client is built for every request.
        new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onWeiboException(new WeiboException(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread before posting, because string() consumes
                // it; a missing body counts as empty text.
                final String body = response.body() == null ? "" : response.body().string();
                // isSuccessful is true for codes 200 through 299.
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.onComplete(body));
                } else {
                    mainHandler.post(() -> listener.onWeiboException(new WeiboException(body)));
                }
            }
        });
    }
}

package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

/**
 * Stand-in for the old Weibo SDK's (4.x) single-sign-on handler, which is not served. There is no
 * Weibo app or service here, so authorize answers as Weibo does for a user who signs in: with a
 * uid and a token it makes up, valid for 30 days, on the main thread.
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
        String token = UUID.randomUUID().toString().replace("-", "");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(uid, token,
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(accessToken));
    }

    /**
     * authorize answers directly, so there is no result to take from the activity.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

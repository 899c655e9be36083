package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the old Weibo SDK's (4.x) share handler, which is not served. There is no Weibo app
 * here: shareMessage takes the message as shared, and the next doResultIntent reports it done, as
 * the real result would when the host passes it on.
 */
public class WbShareHandler {
    private boolean shared;

    public WbShareHandler(Activity activity) {
    }

    public void registerApp() {
    }

    public boolean isWbAppInstalled() {
        // Always true here, while the Weibo SDK checks whether the Weibo app is installed.
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        shared = message != null;
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (shared) {
            shared = false;
            callback.onWbShareSuccess();
        }
    }
}

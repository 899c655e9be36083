package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK's user-profile request, which is not served. There is no QQ
 * service here, so getUserInfo answers on the main thread as QQ does for the signed-in user, with
 * a nickname and avatar address made from the token's open id.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("nickname", "QQ" + token.getOpenId().substring(0, 6));
            response.put("figureurl_qq_2", "http://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + token.getOpenId() + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}

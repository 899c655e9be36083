/*
 * Wraps the Weibo, QQ and WeChat SDKs behind one object bound to an Activity, for logging in and
 * sharing a ShareContent. Each platform needs its init or register method first, because the login
 * and share methods use the SDK objects those methods create. The host Activity must forward
 * onActivityResult here. That call routes QQ results to the QQ listeners and passes the intent to
 * the Weibo handlers. A login ends in LoginListener.onLoginComplete, with 1 for QQ and 2 for
 * Weibo, but only after a user-info fetch succeeds. A QQ or Weibo share that succeeds ends in
 * ShareListener.onSuccess. WeChat requests are only sent from this class; their responses do not
 * come back through it.
 */
package com.mitano.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mitano.social.api.WeiboUserRequest;
import com.mitano.social.model.ShareContent;
import com.mitano.social.model.WeiboUser;
import com.mitano.social.listener.LoginListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个类统一处理所有的社交登录和分享
 */
public class SocialManager implements WbShareCallback {
    /**
     * Appended to the Weibo share text, and sent as the appName parameter of QQ and Qzone shares.
     */
    private String appName;
    /**
     * Context for every Toast and every SDK object created here.
     */
    private Activity activity;

    // 发布回调
    public interface ShareListener {
        /**
         * Called after a QQ or Qzone share completes or a Weibo share succeeds; WeChat shares
         * never reach it from this class.
         */
        void onSuccess();
    }

    //登录的回调
    private LoginListener loginListener;

    /**
     * No SDK is set up here; each platform's init or register method must be called before that
     * platform is used.
     */
    public SocialManager(Activity activity, String appName) {
        this.activity = activity;
        this.appName = appName;
    }

    /**
     * Receives QQ and Weibo login results; while it is null, the fetched user details are dropped.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /******************* Weibo **************************/

    private SsoHandler weiboSsoHandler;
    private WbShareHandler weiboShareHandler;
    /**
     * Set by either registerWeiboShare or initWeiboSso; fetchWeiboUser does nothing while it is
     * empty.
     */
    private String weiboAppKey;

    /**
     * Must run before shareToWeibo, which uses weiboShareHandler without a null check.
     */
    public void registerWeiboShare(String weiboAppKey) {
        this.weiboAppKey = weiboAppKey;
        weiboShareHandler = new WbShareHandler(activity);
        weiboShareHandler.registerApp();
    }

    /**
     * Must run before loginWeibo; it also sets the app key that fetchWeiboUser needs.
     */
    public void initWeiboSso(String weiboAppKey) {
        this.weiboAppKey = weiboAppKey;
        weiboSsoHandler = new SsoHandler(activity);
    }

    /**
     * 微博授权并登录
     */
    public void loginWeibo() {
        // The outcome arrives only after onActivityResult passes the result to authorizeCallBack.
        weiboSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                // Success is reported to the login listener only after the profile request
                // completes.
                fetchWeiboUser(token);
            }

            @Override
            public void cancel() {
                Toast.makeText(activity, "微博登录取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                Toast.makeText(activity, errorMessage.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得微博用户信息
     */
    private void fetchWeiboUser(final Oauth2AccessToken token) {
        // Without an app key no profile is requested, so the login listener is never called.
        if (TextUtils.isEmpty(weiboAppKey)) {
            return;
        }
        WeiboUserRequest userRequest = new WeiboUserRequest(activity, weiboAppKey, token);
        userRequest.requestUserInfo(token.getUid(), new RequestListener() {
            @Override
            public void onComplete(String response) {
                WeiboUser wbUser = WeiboUser.parse(response);
                // All three checks must pass; a failed parse or an invalid session ends the login
                // with no callback.
                if (token.isSessionValid() && loginListener != null && wbUser != null) {
                    // 2 表示微博登录
                    loginListener.onLoginComplete(2, token.getUid(), token.getToken(), wbUser.name, wbUser.avatarUrl);
                    Log.e("WeiboLogin", "Uid: " + token.getUid());
                }
            }

            // Profile request errors are swallowed, and the caller gets no callback.
            @Override
            public void onWeiboException(WeiboException e) { }
        });


    }

    /**
     * 分享到微博
     */
    public void shareToWeibo(ShareContent content) {
        // This check comes before the null check on content, so a missing client shows a Toast
        // even for null content.
        if (!weiboShareHandler.isWbAppInstalled()) {
            Toast.makeText(activity, "您没有安装微博客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content != null) {
            WebpageObject mediaObject = new WebpageObject();
            // Each share gets a fresh GUID to identify its media object.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = content.getTitle();
            mediaObject.description = content.getDescription();
            mediaObject.setThumbImage(content.getThumbBitmap());
            mediaObject.actionUrl = content.getUrl();
            mediaObject.defaultText = content.getDescription();

            TextObject text = new TextObject();
            // The app name is appended with no separator: title "Song" and appName "App" give
            // "SongApp".
            text.text = content.getTitle() + appName;

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.mediaObject = mediaObject;
            weiboMessage.textObject = text;
            // The result comes back through onActivityResult and doResultIntent to the onWbShare
            // methods at the end of this class.
            weiboShareHandler.shareMessage(weiboMessage, false);
        }
    }

    /*****************  QQ   *************************/
    private Tencent tencent;

    /**
     * On ret 0 it stores the openid and token on tencent, then fetches the profile; a non-zero ret
     * is ignored with no Toast or callback.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject object = null;
            try {
                object = new JSONObject(String.valueOf(o));
                if (object.getInt("ret") == 0) {
                    final String openId = object.getString("openid");
                    final String accessToken = object.getString("access_token");
                    String expires = object.getString("expires_in");
                    // These must be set before fetchQqUserInfo, which builds its request from
                    // tencent.getQQToken().
                    tencent.setOpenId(openId);
                    tencent.setAccessToken(accessToken, expires);
                    fetchQqUserInfo(openId, accessToken);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity, "QQ登录发生错误:" + uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "QQ登录取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared by shareToQQ and shareToQzone; only a completed share notifies the ShareListener.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(activity, "QQ分享成功", Toast.LENGTH_SHORT).show();
            if (shareListener != null) {
                shareListener.onSuccess();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity, "QQ分享发生了错误:" + uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "QQ分享被取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Must run before loginQQ or the QQ share methods; shareToQQ and shareToQzone use tencent
     * without a null check.
     */
    public void initTencent(String qqAppId) {
        tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * 使用QQ应用登录
     */
    public void loginQQ() {
        // Without initTencent, login returns quietly instead of failing.
        if (tencent == null) { return; }
        if (!tencent.isSupportSSOLogin(activity)) {
            Toast.makeText(activity, "您当前的QQ版本不支持登录，请更新到最新", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果session无效，开始登录流程
        if (!tencent.isSessionValid()) {
            // The result arrives through onActivityResult with request code 11101.
            tencent.login(activity, "all", qqLoginListener);
        } else {
            //否者先退出，再登录
            tencent.logout(activity);
            // A valid session is logged out first, so every call goes through the full login flow
            // again.
            tencent.login(activity, "all", qqLoginListener);
        }
    }

    /**
     * 使用QQ、QQ空间分享、微博等第三方应用返回到本应用需要调用该方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ分享、QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104) {
            // Codes 10103 and 10104 are handled as share results and 11101 as a login result; each
            // goes through Tencent's static dispatcher with the matching listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

        // QQ登录的请求码
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        //微博回调
        if (weiboSsoHandler != null) {
            // The Weibo handlers receive every result whatever the request code; each one is
            // called only if its init method has run.
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (weiboShareHandler != null) {
            weiboShareHandler.doResultIntent(data, this);
        }
    }

    /**
     * 获取qq用户资料
     */
    private void fetchQqUserInfo(final String openId, final String accessToken) {
        // Relies on the openid and token that qqLoginListener has already set on tencent.
        UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject object = null;
                try {
                    object = new JSONObject(String.valueOf(o));
                    // nickname and figureurl_qq_2 become the name and avatar; if either is
                    // missing, the JSONException skips the callback.
                    if (loginListener != null) {
                        // 1 表示QQ登录
                        loginListener.onLoginComplete(1, openId, accessToken,
                                object.getString("nickname"),
                                object.getString("figureurl_qq_2"));
                        Toast.makeText(activity, "QQ登录成功", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Profile errors and cancels end the QQ login with no callback or Toast.
            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * 分享到QQ
     */
    public void shareToQQ(ShareContent shareContent) {
        // Reuses the SSO support check to gate sharing as well as login.
        if (!tencent.isSupportSSOLogin(activity)) {
            Toast.makeText(activity, "您当前的QQ版本不支持登录，请更新到最新", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareContent != null) {
            Bundle params = new Bundle();
            // The same req_type 1 is sent for both QQ and Qzone shares.
            params.putInt("req_type", 1);
            params.putString("title", shareContent.getTitle());
            params.putString("summary", shareContent.getDescription());
            params.putString("targetUrl", shareContent.getUrl());
            params.putString("imageUrl", shareContent.getImageUrl());
            params.putString("appName", appName);
            tencent.shareToQQ(activity, params, qqShareListener);
        }
    }

    /**
     * 分享到qq空间
     */
    public void shareToQzone(ShareContent shareContent) {
        if (!tencent.isSupportSSOLogin(activity)) {
            Toast.makeText(activity, "您当前的QQ版本不支持登录，请更新到最新", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareContent != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1); //类型
            params.putString("title", shareContent.getTitle());
            params.putString("summary", shareContent.getDescription());
            params.putString("targetUrl", shareContent.getUrl());
            // Qzone takes imageUrl as a string list, unlike the single string that shareToQQ
            // sends.
            ArrayList<String> urls = new ArrayList<>();
            urls.add(shareContent.getImageUrl());
            params.putStringArrayList("imageUrl", urls);
            params.putString("appName", appName);
            tencent.shareToQzone(activity, params, qqShareListener);
        }
    }


    /*******************  微信  ***************************/
    private IWXAPI wxApi;

    /**
     * Must run before any WeChat call, since wxApi is used without null checks.
     */
    public void initWeChat(String wxAppId) {
        wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * 使用微信应用登录
     */
    public void loginWeChat() {
        // This only sends the request; the authorization response is not handled in this class.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login.example";
        wxApi.sendReq(req);
    }

    /**
     * 检测微信是否可用
     * @return 是否成功打开微信
     */
    private boolean checkWxAvailable() {
        // Availability is judged by the return value of openWXApp; false shows a Toast and the
        // share is abandoned.
        if (wxApi.openWXApp()) {
            return true;
        } else {
            Toast.makeText(activity, "你的微信版本过低，或者没有安装", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 将bitmap压缩为PNG字节数组
     */
    private byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is safe here because the bytes are already in output; shareToWeChat passes
        // false, so the ShareContent bitmap stays usable.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Type plus the current milliseconds: "music" at 12345 ms gives "music12345"; a null type
        // gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到微信
     * @param shareContent 分享的内容
     * @param toSession true 分享给朋友，false 分享到朋友圈
     */
    public void shareToWeChat(ShareContent shareContent, boolean toSession) {
        if (!checkWxAvailable()) {
            return;
        }
        if (shareContent != null) {
            WXMediaMessage msg = new WXMediaMessage();
            // Music is only used for timeline shares; a music item sent to a chat goes as a
            // webpage link.
            if (shareContent.isMusic() && !toSession) {
                WXMusicObject musicObject = new WXMusicObject();
                musicObject.musicDataUrl = shareContent.getMusicUrl();
                musicObject.musicUrl = shareContent.getUrl();
                msg.mediaObject = musicObject;
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareContent.getUrl();
                msg.mediaObject = webpage;
            }
            msg.title = shareContent.getTitle();
            msg.description = shareContent.getDescription();
            // getThumbBitmap must not return null, because bitmapToBytes calls compress on it
            // directly.
            msg.thumbData = bitmapToBytes(shareContent.getThumbBitmap(), false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix follows isMusic even when toSession turned the item into a webpage
            // object.
            req.transaction = buildTransaction(shareContent.isMusic() ? "music" : "webpage");
            req.message = msg;
            // 0 为朋友会话，1 为朋友圈
            req.scene = !toSession ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }


    /**
     * Notified only when a QQ or Weibo share succeeds.
     */
    private ShareListener shareListener;
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /********************** 微博分享结果 **********************/
    @Override
    public void onWbShareSuccess() {
        // The three Weibo share callbacks are reached only through doResultIntent in
        // onActivityResult.
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        if (shareListener != null) {
            shareListener.onSuccess();
        }
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }
}

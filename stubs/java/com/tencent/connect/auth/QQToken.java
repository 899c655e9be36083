package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ open SDK's token holder, which is not served: only what the
 * stand-in UserInfo reads.
 */
public class QQToken {
    private final String appId;
    private final String openId;

    public QQToken(String appId, String openId) {
        this.appId = appId;
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }
}

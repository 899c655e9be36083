package com.mitano.userplatform.constant;

/**
 * A third-party account; rawValue is its name on the platform, as the binding list reports it.
 */
public enum SocialNetworkType {
    QQ("QQ"),
    Wechat("WeiXin"),
    Weibo("WeiBo");

    public final String rawValue;

    SocialNetworkType(String rawValue) {
        this.rawValue = rawValue;
    }
}

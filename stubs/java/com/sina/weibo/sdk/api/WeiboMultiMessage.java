package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo SDK's (4.x) share message, which is not served: only the parts
 * SocialManager fills.
 */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public TextObject textObject;
}

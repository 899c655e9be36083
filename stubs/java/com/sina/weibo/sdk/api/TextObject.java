package com.sina.weibo.sdk.api;

/**
 * Stand-in for the old Weibo SDK's (4.x) text share object, which is not served.
 */
public class TextObject {
    public String text;
}

package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the old Weibo SDK's (4.x) request error, which is not served.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}

package com.sina.weibo.sdk.share;

/**
 * Stand-in for the old Weibo SDK's (4.x) share result callback, which is not served.
 */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}

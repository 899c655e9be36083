package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the old Weibo SDK's (4.x) request listener, which is not served.
 */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}

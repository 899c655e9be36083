package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the old Weibo SDK's (4.x) authorisation listener, which is not served.
 */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}

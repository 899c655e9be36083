package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the old Weibo SDK's (4.x) access token, which is not served.
 */
public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresAt;

    public Oauth2AccessToken(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresAt;
    }
}

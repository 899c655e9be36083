package com.mitano.userplatform.model;

/**
 * Reply to a sign-in with password.
 */
public class LoginResponseCode {
    private String state;
    private String message;
    private String session;
    private String nickname;
    private String headiconUrl;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getSession() {
        return session;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadiconUrl() {
        return headiconUrl;
    }
}

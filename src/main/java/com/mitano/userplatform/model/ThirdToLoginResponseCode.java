package com.mitano.userplatform.model;

/**
 * Reply to a sign-in with a third-party account.
 */
public class ThirdToLoginResponseCode {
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

    public void setState(String state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadiconUrl(String headiconUrl) {
        this.headiconUrl = headiconUrl;
    }
}

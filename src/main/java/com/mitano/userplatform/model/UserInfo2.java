package com.mitano.userplatform.model;

/**
 * An account's profile.
 */
public class UserInfo2 {
    private String userId;
    private String username;
    private String nickname;
    private String phoneNumber;
    private String headiconURL;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHeadiconURL() {
        return headiconURL;
    }

    public void setHeadiconURL(String headiconURL) {
        this.headiconURL = headiconURL;
    }
}

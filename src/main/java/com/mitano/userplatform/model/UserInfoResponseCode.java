package com.mitano.userplatform.model;

/**
 * The profile of a session's account.
 */
public class UserInfoResponseCode {
    private String state;
    private String message;
    private UserInfo2 userInfo;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo2 getUserInfo() {
        return userInfo;
    }
}

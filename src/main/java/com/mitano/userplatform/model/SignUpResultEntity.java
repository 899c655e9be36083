package com.mitano.userplatform.model;

/**
 * Reply to a sign-up; session is the new account's session.
 */
public class SignUpResultEntity {
    private String state;
    private String message;
    private String session;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getSession() {
        return session;
    }
}

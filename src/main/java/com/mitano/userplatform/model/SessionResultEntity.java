package com.mitano.userplatform.model;

/**
 * Reply to a sign-in with an SMS code.
 */
public class SessionResultEntity {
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

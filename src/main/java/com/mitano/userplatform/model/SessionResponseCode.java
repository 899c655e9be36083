package com.mitano.userplatform.model;

/**
 * Reply to a password change.
 */
public class SessionResponseCode {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

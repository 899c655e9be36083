package com.mitano.userplatform.model;

/**
 * Reply to a password reset by phone.
 */
public class PlainResponseCode {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

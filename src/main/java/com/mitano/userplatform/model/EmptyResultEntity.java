package com.mitano.userplatform.model;

/**
 * Reply to a sign-out.
 */
public class EmptyResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

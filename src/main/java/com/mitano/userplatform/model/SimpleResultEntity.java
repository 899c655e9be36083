package com.mitano.userplatform.model;

/**
 * Reply to a nickname change.
 */
public class SimpleResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

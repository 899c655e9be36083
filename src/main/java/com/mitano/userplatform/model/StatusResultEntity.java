package com.mitano.userplatform.model;

/**
 * Reply to an avatar upload.
 */
public class StatusResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

package com.mitano.userplatform.model;

/**
 * Reply to an SMS code request.
 */
public class BasicResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

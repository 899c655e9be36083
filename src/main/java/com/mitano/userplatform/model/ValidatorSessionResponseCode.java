package com.mitano.userplatform.model;

/**
 * Reply to a session check.
 */
public class ValidatorSessionResponseCode {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

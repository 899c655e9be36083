package com.mitano.userplatform.model;

/**
 * Reply to a password reset e-mail request.
 */
public class ErrorResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

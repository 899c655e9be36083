package com.mitano.userplatform.model;

/**
 * Reply to an unbinding.
 */
public class PlainResultEntity {
    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}

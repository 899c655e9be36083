package com.mitano.userplatform.model;

/**
 * Reply to a binding; mergedUserid is the id of an account merged into this one, or 0.
 */
public class BindThirdAccountResultEntity {
    private String state;
    private String message;
    private int mergedUserid;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public int getMergedUserid() {
        return mergedUserid;
    }
}

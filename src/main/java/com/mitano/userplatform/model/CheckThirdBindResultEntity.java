package com.mitano.userplatform.model;

import java.util.List;

/**
 * The accounts bound to the session's account: "phone" and the raw names of third-party accounts.
 */
public class CheckThirdBindResultEntity {
    private String state;
    private String message;
    private List<String> list;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getList() {
        return list;
    }
}

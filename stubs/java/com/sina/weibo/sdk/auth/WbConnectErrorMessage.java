package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the old Weibo SDK's (4.x) authorisation error, which is not served.
 */
public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's error, which is not served.
 */
public class UiError {
    public String errorMessage;
}

package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's result listener, which is not served.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

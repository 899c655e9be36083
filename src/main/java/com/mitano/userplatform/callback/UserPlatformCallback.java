package com.mitano.userplatform.callback;

/**
 * A callback that takes any result; the caller casts it.
 */
public interface UserPlatformCallback extends ResultCallback<Object> {
}

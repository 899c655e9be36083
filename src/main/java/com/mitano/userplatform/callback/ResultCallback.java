/*
 * Contract through which request methods report either a result or an error.
 */
package com.mitano.userplatform.callback;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onError(Throwable e);
}

/*
 * Single-method contract: invoke receives the object the call is made on.
 */
package com.bribetra.sdk.util.callback;

/**
 * A call to make on a target object, posted through MainThreadPoster.
 */
public interface Callback {

    void invoke(Object target);
}

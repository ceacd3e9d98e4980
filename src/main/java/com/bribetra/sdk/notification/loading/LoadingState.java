/*
 * The stages a network's load passes through; WAITING is the starting state of every
 * NetworkLoadingStatus.
 */
package com.bribetra.sdk.notification.loading;

public enum LoadingState {
    WAITING,
    LOADING,
    LOADED,
    FAILED
}

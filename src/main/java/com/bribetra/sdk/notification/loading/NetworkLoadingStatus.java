/*
 * Pairs a network option with its current LoadingState, which starts at WAITING.
 */
package com.bribetra.sdk.notification.loading;

import com.bribetra.sdk.model.ad.NetworkOption;

/**
 * Where one network stands in a load.
 */
public class NetworkLoadingStatus {

    public final NetworkOption network;
    /**
     * Public and written by plain assignment; setState adds no locking.
     */
    public LoadingState state = LoadingState.WAITING;

    public NetworkLoadingStatus(NetworkOption network) {
        this.network = network;
    }

    public void setState(LoadingState state) {
        this.state = state;
    }
}

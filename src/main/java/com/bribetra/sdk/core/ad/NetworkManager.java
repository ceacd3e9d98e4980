/*
 * Singleton that reports, at each call, whether the device has network access, by delegating to
 * NetworkUtils.
 */
package com.bribetra.sdk.core.ad;

import android.content.Context;

import com.bribetra.sdk.util.system.NetworkUtils;

/**
 * Tells whether ads can be requested over the network now.
 */
public final class NetworkManager {

    private static NetworkManager instance = null;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public boolean isConnected(Context context) {
        // Nothing is cached; each call checks again with the given context.
        return NetworkUtils.isNetworkAvailable(context);
    }
}

/*
 * One ad format's config: flags for prebid and OTB, plus the networks tried in list order.
 */
package com.bribetra.sdk.model.ad;

import com.bribetra.sdk.notification.loading.LoadingTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks that serve one ad format, in waterfall order.
 */
public class AdUnit {

    public boolean prebidEnabled = false;
    public boolean otbEnabled = false;
    public List<NetworkOption> networks = new ArrayList<>();
    /**
     * Loading states of the networks while a load runs; not stored with the config.
     */
    public transient LoadingTracker loadingTracker = null;
}

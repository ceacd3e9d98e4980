package com.bribetra.sdk.mediation;

/**
 * Base of the listeners an AdEventDispatcher forwards a controller's events to.
 */
public interface MediationListener {

    /**
     * The controller's ad was shown.
     */
    void onAdShown(AdController adapter);
}

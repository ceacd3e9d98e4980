/*
 * Ties a network option to the controller loading for it during one request.
 */
package com.bribetra.sdk.model.ad;

import com.bribetra.sdk.mediation.AdController;

/**
 * One network's turn in a mediation request, with the controller loading for it.
 */
public class MediationItem {

    public final String network;
    public final NetworkOption option;
    public AdController controller = null;

    public MediationItem(NetworkOption option) {
        this.option = option;
        // The name is copied when the item is created, so later changes to option.name do not
        // change it.
        this.network = option.name;
    }

    public String getNetworkName() {
        return this.network;
    }
}

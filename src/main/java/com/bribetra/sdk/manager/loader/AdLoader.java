/*
 * Base of a format loader: start runs the controllers of one request, and the manager in listener
 * is told the outcome through onMediationSucceeded or onMediationFailed.
 */
package com.bribetra.sdk.manager.loader;

import com.bribetra.sdk.manager.MediationManager;

/**
 * Runs the controllers of one mediation request and tells the manager how it ends.
 */
public abstract class AdLoader {

    protected MediationManager listener = null;

    public void setListener(MediationManager listener) {
        this.listener = listener;
    }

    public abstract void start();
}

/*
 * Callback interface for changes to the user's consent string.
 */
package com.bribetra.sdk.data.consent;

/**
 * Told when the user's consent string changes.
 */
public interface ConsentListener {

    void onConsentChanged(String consentString);
}

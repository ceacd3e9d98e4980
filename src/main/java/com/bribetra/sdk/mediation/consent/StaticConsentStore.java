/*
 * Returns a consent string fixed at construction, reports itself disabled and ignores saves. It
 * only keeps the last listener given.
 */
package com.bribetra.sdk.mediation.consent;

import android.content.Context;

import com.bribetra.sdk.data.consent.ConsentListener;

public final class StaticConsentStore implements ConsentStore {

    private String consentString;
    /**
     * Set by setListener and not read within this class.
     */
    public ConsentListener consentListener;

    public StaticConsentStore(String consentString) {
        this.consentString = consentString;
    }

    @Override
    public String getConsentString() {
        return this.consentString;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setListener(Context context, ConsentListener listener) {
        consentListener = listener;
    }

    @Override
    public void saveConsentString(Context context, String consentString) {
    }
}

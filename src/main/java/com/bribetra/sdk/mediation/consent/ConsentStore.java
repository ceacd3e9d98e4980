/*
 * Abstracts reading and saving a consent string, reporting whether saving is active, and
 * registering a consent listener.
 */
package com.bribetra.sdk.mediation.consent;

import android.content.Context;

import com.bribetra.sdk.data.consent.ConsentListener;

public interface ConsentStore {

    String getConsentString();

    void saveConsentString(Context context, String consentString);

    boolean isEnabled();

    void setListener(Context context, ConsentListener listener);
}

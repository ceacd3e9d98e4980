/*
 * Writes a consent string into the app's default shared preferences under a fixed key. Reading
 * always returns null, isEnabled always reports true, and listener registration is ignored.
 */
package com.bribetra.sdk.mediation.consent;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bribetra.sdk.data.consent.ConsentListener;

public final class PreferenceConsentStore implements ConsentStore {

    @Override
    public String getConsentString() {
        return null;
    }

    @Override
    public void saveConsentString(Context context, String consentString) {
        String iabConsentString = PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ConsentString", "");
        // Skips the write when the stored value already matches, so an unchanged string causes no
        // apply.
        if (!TextUtils.equals(iabConsentString, consentString)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABConsent_ConsentString", consentString)
                    .apply();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setListener(Context context, ConsentListener listener) {}
}

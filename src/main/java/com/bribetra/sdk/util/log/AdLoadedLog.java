/*
 * Keeps the list it is given and reads it again on each format call, so the output reflects the
 * list's current contents.
 */
package com.bribetra.sdk.util.log;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;

import java.util.List;

/**
 * Log line listing the ads a load delivered, with their networks and titles.
 */
public final class AdLoadedLog {

    private final List<MediationNativeAd> ads;

    public AdLoadedLog(List<MediationNativeAd> ads) {
        this.ads = ads;
    }

    public String format() {
        // Two ads give "Native ads loaded: 2" followed by two lines of the form " - advertiser:
        // title".
        StringBuilder builder = new StringBuilder("Native ads loaded: ").append(this.ads.size());
        for (MediationNativeAd ad : this.ads) {
            builder.append("\n - ").append(ad.getAdvertiser()).append(": ").append(ad.getTitle());
        }
        return builder.toString();
    }
}

/*
 * Builds a one-line log label from a native adapter; a network named Net holding three ads gives
 * "Net (3 ads)".
 */
package com.bribetra.sdk.util.format;

import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;

public final class AdDescriber {

    private AdDescriber() {
    }

    /**
     * The adapter's network and how many ads it holds, for the log.
     */
    public static String describe(NativeAdAdapter adapter) {
        return adapter.getMediationAdapter().getName() + " (" + adapter.getNativeAds().size() + " ads)";
    }
}

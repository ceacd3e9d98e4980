/*
 * A click handler tied to a manager and a native ad, where each click records a click through
 * ClickTracker with the ad's advertiser and 0L.
 */
package com.bribetra.sdk.nativead;

import android.view.View;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.util.ClickTracker;

final class AdClickListener implements View.OnClickListener {
    final NativeAdManager owner;
    final NativeAd ad;

    AdClickListener(NativeAdManager nativeAdManager, NativeAd nativeAd) {
        this.owner = nativeAdManager;
        this.ad = nativeAd;
    }

    @Override
    public void onClick(View view) {
        ClickTracker.track(this.ad.getAdvertiser(), 0L);
    }
}

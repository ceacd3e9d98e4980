/*
 * Sends pooled native ad events back to a StreamLoader. Only a successful load matters, and it is
 * forwarded with the ad's current position in the stream; load errors and destruction are ignored.
 */
package com.bribetra.sdk.stream;

import com.bribetra.sdk.nativead.pool.PooledNativeAd;

/**
 * Hears the slots a StreamLoader placed, and tells the loader when one of them gets its ad.
 */
final class StreamAdListener implements PooledNativeAd.EventListener {

    final StreamLoader loader;

    StreamAdListener(StreamLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(PooledNativeAd ad) {
        // A slot the loader no longer holds is ignored.
        Integer position = this.loader.getPositionOf(ad);
        if (position != null) {
            this.loader.notifyAdLoaded(position, ad);
        }
    }

    @Override
    public void onAdLoadError(PooledNativeAd ad, String error) {
    }

    @Override
    public void onAdDestroyed(PooledNativeAd ad) {
    }
}

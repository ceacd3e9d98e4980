/*
 * Turns ad-load events from StreamLoader into RecyclerView insert notifications: the ad's stream
 * position is mapped to an adapter position, and only positions inside the current item count are
 * announced.
 */
package com.bribetra.sdk.recycler;

import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.stream.StreamLoader;

class AdLoadedListener implements StreamLoader.EventListener {

    final NativeAdRecyclerAdapter adapter;

    AdLoadedListener(NativeAdRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoaded(int position, PooledNativeAd pooledNativeAd) {
        int contentPosition = this.adapter.streamLoader.toContentPosition(position);
        // Drops -1, which is returned for an ad slot not yet marked loaded.
        if (contentPosition < 0 || contentPosition >= this.adapter.getItemCount()) return;
        // Notifies the adapter's observers about the item at the loaded ad's position.
        this.adapter.notifyItemInserted(contentPosition);
    }
}

/*
 * Holds one rendered AdView, uses its view as the row's item view, and passes each bound pooled ad
 * to it.
 */
package com.bribetra.sdk.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.nativeads.view.AdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private AdView adView = null;

    public NativeAdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    public void bind(PooledNativeAd pooledNativeAd) {
        this.adView.setAd(pooledNativeAd);
    }

}

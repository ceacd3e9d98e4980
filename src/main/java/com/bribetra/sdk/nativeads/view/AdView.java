/*
 * Binds one inflated row layout to a pooled native ad slot. render() must run before setAd(),
 * because refresh() looks views up in the inflated root. setAd() registers the row as a slot
 * listener, so an ad that loads later triggers onAdLoaded and another refresh. refresh() writes
 * the slot's texts, hands the current NativeAd to the icon, media and AdChoices views, then
 * unlinks the previously linked ad and renders the new one into the row. linkedAd records which ad
 * is linked, so the same ad is never linked twice or left linked after it is replaced.
 */
package com.bribetra.sdk.nativeads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetra.sdk.AdChoicesView;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdIconView;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.nativead.exception.InvalidLayoutException;
import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.nativead2.NativeAdConfig;

/**
 * A native ad row drawn from the config's layout. render() inflates it once; setAd() fills it
 * with a pooled ad, now or when the ad arrives, and links the ad to it.
 */
public class AdView implements PooledNativeAd.EventListener {

    private final NativeAdConfig config;
    private ViewGroup view = null;
    private PooledNativeAd ad = null;
    /**
     * The ad last rendered into the row, used to unlink it when the row changes.
     */
    private NativeAd linkedAd = null;

    public AdView(NativeAdConfig config) {
        this.config = config;
    }

    /**
     * Throws InvalidLayoutException when the layout's root is not a ViewGroup.
     */
    public void render(Context context, ViewGroup parent) {
        // Inflated without attaching, so the caller decides where the row is added.
        View root = LayoutInflater.from(context).inflate(this.config.getLayoutId(), parent, false);
        if (!(root instanceof ViewGroup)) {
            throw new InvalidLayoutException(this.config.getLayoutId());
        }
        this.view = (ViewGroup) root;
    }

    /**
     * The rendered row, not attached to the parent given to render().
     */
    public View getView() {
        return this.view;
    }

    /**
     * A null ad empties the row. Setting the slot already shown does nothing.
     */
    public void setAd(PooledNativeAd ad) {
        // A null ad always goes on to refresh, which clears the row.
        if (ad != null && ad == this.ad) {
            return;
        }
        this.ad = ad;
        if (ad != null) {
            // Listens so the row refreshes when this slot's ad finishes loading.
            ad.addEventListener(this);
        }
        this.refresh();
    }

    private void refresh() {
        PooledNativeAd current = this.ad;
        // A destroyed or empty slot yields no NativeAd, which clears the icon, media and AdChoices
        // views; the texts still come from the slot itself.
        NativeAd nativeAd = current != null && !current.isDestroyed() ? current.getAd() : null;

        this.setText(this.config.getTitleViewId(), current == null ? null : current.getTitle());
        this.setText(this.config.getBodyViewId(), current == null ? null : current.getBody());
        this.setText(this.config.getCallToActionViewId(), current == null ? null : current.getCallToAction());

        NativeAdIconView iconView = this.find(this.config.getNativeAdIconViewId(), NativeAdIconView.class);
        if (iconView != null) {
            iconView.setNativeAd(nativeAd);
        }
        NativeAdMediaView mediaView = this.find(this.config.getMediaViewId(), NativeAdMediaView.class);
        if (mediaView != null) {
            mediaView.setNativeAd(nativeAd);
        }
        AdChoicesView adChoicesView = this.find(this.config.getAdChoicesViewId(), AdChoicesView.class);
        if (adChoicesView != null) {
            adChoicesView.setNativeAd(nativeAd);
        }

        // The ad shown before is unlinked from the row first; an ad already linked is not linked
        // again.
        NativeAd previous = this.linkedAd;
        // Unlinks only when the linked ad changed; a refresh with the same ad keeps it linked.
        if (previous != null && previous != nativeAd) {
            NativeAdManager.getInstance().unlinkFrom(this.view, previous);
        }
        this.linkedAd = nativeAd;
        if (nativeAd != null && nativeAd != previous) {
            // Links through the slot only for an ad not linked before.
            current.renderTo(this.view);
        }
    }

    private void setText(int id, String text) {
        TextView textView = this.find(id, TextView.class);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Null for id 0, or a view of another type.
     */
    private <V extends View> V find(int id, Class<V> type) {
        // An id of 0 means the config has no such view.
        if (id == 0) {
            return null;
        }
        View found = this.view.findViewById(id);
        // Also null when nothing has that id, because isInstance(null) is false.
        return type.isInstance(found) ? type.cast(found) : null;
    }

    @Override
    public void onAdLoaded(PooledNativeAd ad) {
        // Events from slots this row shows no longer are ignored.
        if (ad == this.ad) {
            this.refresh();
        }
    }

    /**
     * A failed load leaves the row as it is.
     */
    @Override
    public void onAdLoadError(PooledNativeAd ad, String error) {
    }

    /**
     * Destruction does not refresh the row; the next refresh finds the slot destroyed and clears
     * the ad views.
     */
    @Override
    public void onAdDestroyed(PooledNativeAd ad) {
    }
}

/*
 * Decides when a native ad counts as seen and reports that impression once. attach adds an
 * ImpressionView to the ad's container and registers the ad with the shared
 * NativeAdImpressionTrackingManager, which polls isVisibleEnough and calls track when the check
 * passes. track sets tracked first, so the impression, any video impression and the batch's event
 * report go out a single time per tracker.
 */
package com.bribetra.sdk.notification;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.report.ImpressionReporter;
import com.bribetra.sdk.view.ImpressionView;

/**
 * Tracker d'impression sur une native ad.
 */
public final class NativeAdImpressionTracker {

    /**
     * The share of the container's area that must be on screen, read from the adapter's native
     * config; it starts as the whole area until the constructor overwrites it.
     */
    private double visibleRatio = 1D;

    private MediationNativeAd ad = null;
    public ViewGroup container = null;
    /**
     * A reused buffer for getGlobalVisibleRect, so each poll avoids allocating a new Rect.
     */
    private Rect visibleRect = new Rect();
    ImpressionView view = null;
    public boolean tracked = false;

    public NativeAdImpressionTracker(MediationNativeAd ad) {
        this.ad = ad;
        this.visibleRatio = ad.adapter.getMetadata().getConfig().getNativeConfig().minVisibleRatio;
    }

    /**
     * Once the impression is tracked, attaching again does nothing; before that, it first detaches
     * from the container of the previous attach. The ImpressionView must exist before register,
     * which reads it through ad.impressionTracker to hook the visibility listener.
     */
    public final synchronized void attach(ViewGroup container) {
        if (this.tracked) {
            return;
        }

        this.detach();
        this.container = container;
        this.view = new ImpressionView(container.getContext());

        this.container.addView(this.view);

        // Lancement de la commande de vérification de la visibilité.
        NativeAdImpressionTrackingManager.getInstance().register(this.ad);
    }

    public final synchronized void track() {
        if (this.tracked) {
            return;
        }
        this.tracked = true;
        ImpressionReporter.getInstance().reportImpression(this.ad.advertiser, AdFormat.NATIVE, null);

        NativeAdAdapter adapter = this.ad.adapter;

        //launch the impression for the Video
        if (adapter.isVideoAd()) {
            adapter.reportVideoImpression(this.ad);
        }

        this.ad.batch.adEventTracker.reportImpressionIfNeeded(
            false,
            this.ad.overlayEnabled,
            this.ad.adapter,
            this.ad.adRequest,
            this.ad.adapter.toJson()
        );
    }

    public final synchronized void detach() {
        // Does nothing before the first attach, when no container has been set.
        if (this.container != null) {
            NativeAdImpressionTrackingManager.getInstance().unregister(this.ad);

            this.container.removeView(this.view);
        }
    }

    public final boolean isVisibleEnough() {
        try {
            // Each check below rejects a container that cannot be seen: one that is detached, has
            // no window, is hidden, is nearly transparent, is unmeasured or is clipped entirely.
            if (this.container.getParent() == null) {
                return false;
            }
            if (this.container.getWindowToken() == null) {
                return false;
            }
            if (this.container.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (this.container.getWindowVisibility() != View.VISIBLE) {
                return false;
            }
            // Alpha is read only on API 11 and up, where View.getAlpha exists; an alpha below 0.9
            // counts as not visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (this.container.getAlpha() < 0.9f) {
                    return false;
                }
            }
            if (this.container.getMeasuredHeight() == 0 && this.container.getMeasuredWidth() == 0) {
                return false;
            }
            if (!this.container.getGlobalVisibleRect(this.visibleRect)) {
                return false;
            }
            // Example: a 400x300 container with minVisibleRatio 0.5 needs 60000 visible pixels, so
            // a visible rect of 400x150 passes and one of 400x149 (59600) fails.
            long visibleArea = this.visibleRect.width() * this.visibleRect.height();
            double adArea = this.container.getWidth() * this.container.getHeight();
            return visibleArea >= (long) (adArea * this.visibleRatio);
        } catch (Throwable t) {
            Logger.error("NativeAdImpressionManager.isVisibleEnough", t);
            ErrorReporter.report("NativeAdImpressionManager.isVisibleEnough", AdFormat.NATIVE, t);
            return false;
        }
    }
}

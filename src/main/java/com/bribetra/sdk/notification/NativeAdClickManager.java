/*
 * Makes the media and ad-choices views inside a host ViewGroup clickable and routes their clicks
 * to the mediated ad's adapter. attach() records the group under the instance lock and gives every
 * NativeAdMediaView and AdChoicesView that ViewUtils.forEach visits the one shared clickListener.
 * detach(), or a later attach(), clears those listeners again. Each click goes through
 * handleClick, which asks the adapter to perform it unless the ad is destroyed. openClickUrl is a
 * separate helper that opens a URL in whatever app handles it, and logs and reports unexpected
 * failures against the advertiser.
 */
package com.bribetra.sdk.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.AdChoicesView;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.view.ViewUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Wires click listeners onto the clickable child views of one linked ViewGroup at a time, and
 * forwards their clicks to the ad's adapter.
 */
public final class NativeAdClickManager {
    /**
     * Classes of views which can trigger clicks.
     */
    private static final List<Class<? extends View>> CLICKABLE_VIEW_CLASSES = Arrays.asList(
        NativeAdMediaView.class,
        AdChoicesView.class
    );

    // Listener sur les clics sur les views clickables.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                // Any failure from the adapter's click handling is logged and reported against the
                // ad's advertiser. It is not passed on to the view system.
                NativeAdClickManager.this.handleClick(v.getContext());
            } catch (Throwable t) {
                Logger.error("NativeAdClickManager#OnClickListener.onClick", t);
                ErrorReporter.reportForNetwork(
                    "NativeAdClickManager#OnClickListener.onClick",
                    NativeAdClickManager.this.nativeAd.getAdvertiser(),
                    AdFormat.NATIVE,
                    t
                );
            }
        }
    };

    /**
     * The ad whose adapter and advertiser every click and every error report use; set once by the
     * constructor.
     */
    private MediationNativeAd nativeAd = null;
    /**
     * The group that currently carries the listeners, or null; it is read and replaced only inside
     * synchronized (this) blocks.
     */
    private ViewGroup linkedGroup = null;

    public NativeAdClickManager(MediationNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Clears the listener of every clickable-class view under parent, leaving the clickable flag
     * as attach set it. A null parent does nothing.
     */
    private void removeClickListeners(ViewGroup parent) {
        if (parent != null) {
            ViewUtils.forEach(parent, NativeAdClickManager.CLICKABLE_VIEW_CLASSES, new ViewUtils.ViewVisitor() {
                @Override
                public final void visit(View v) {
                    v.setOnClickListener(null);
                }
            });
        }
    }

    /**
     * Only one group is linked at a time, so linking a new parent first strips the listeners from
     * the one it replaced. The field is swapped under the lock, so two concurrent calls each clear
     * exactly the group they displaced.
     */
    public final void attach(ViewGroup parent) {
        ViewGroup linkedGroup;

        synchronized (this) {
            linkedGroup = this.linkedGroup;
            this.linkedGroup = parent;
        }

        if (linkedGroup != null) {
            Logger.info("NativeAd already linked to a ViewGroup. Automatically unlink previous one.");
            this.removeClickListeners(linkedGroup);
        }

        // Every matching view gets the same shared listener, so all clicks funnel into handleClick
        // regardless of which view was tapped.
        ViewUtils.forEach(parent, NativeAdClickManager.CLICKABLE_VIEW_CLASSES, new ViewUtils.ViewVisitor() {
            @Override
            public final void visit(View v) {
                v.setClickable(true);
                v.setOnClickListener(NativeAdClickManager.this.clickListener);
            }
        });
    }

    /**
     * Detaching with nothing linked passes null, which removeClickListeners ignores.
     */
    public final void detach() {
        ViewGroup linkedGroup;

        // Reading and nulling the field together means a detach racing an attach clears only the
        // group it actually removed.
        synchronized (this) {
            linkedGroup = this.linkedGroup;
            this.linkedGroup = null;
        }

        this.removeClickListeners(linkedGroup);
    }

    /**
     * Traite un évènement défini comme un clic.
     */
    public final void handleClick(Context context) {
        // Read once into a local so the destroyed check and the adapter call act on the same
        // object.
        MediationNativeAd nativeAd = this.nativeAd;
        // Clicks that arrive after the ad is destroyed are dropped without notice.
        if (nativeAd.destroyed) {
            return;
        }
        // What a click does is left to the adapter's performClick; this class only filters out
        // destroyed ads.
        nativeAd.adapter.performClick(context, nativeAd);
    }

    /**
     * A null context or URL returns without doing anything. Uri.parse accepts any string, so a URL
     * that no app understands ends in ActivityNotFoundException and is dropped.
     */
    public final void openClickUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Android refuses to start an activity from a non-Activity context unless
            // FLAG_ACTIVITY_NEW_TASK is set.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no app can handle the URI, the ActivityNotFoundException is swallowed with no log
            // and no report.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Do nothing.
        } catch (Throwable e) {
            // Any other failure, such as a SecurityException from startActivity, is logged and
            // reported against the ad's advertiser.
            Logger.error("NativeAdClickManager.openClickUrl", e);
            ErrorReporter.reportForNetwork("NativeAdClickManager.openClickUrl", this.nativeAd.getAdvertiser(), AdFormat.NATIVE, e);
        }
    }
}

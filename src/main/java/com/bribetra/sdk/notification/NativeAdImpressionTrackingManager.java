/*
 * Polls the registered native ads on the main thread every 500 ms, fires each tracker's impression
 * once its container is visible enough, and then drops that ad. register adds an ad, hooks its
 * ImpressionView's visibility listener and starts tracking along with a screen-state monitor;
 * unregister reverses this and stops tracking when the set empties. Polling runs only while
 * tracking is on and not paused. Turning the screen off, or having no view on screen, pauses it,
 * and resume restarts checkTracked. The shared state is guarded by this object's monitor.
 */
package com.bribetra.sdk.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.ScreenStateMonitor;
import com.bribetra.sdk.util.ScreenUtils;
import com.bribetra.sdk.view.ImpressionView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Consolidation  du suivi des tracker d'impressions sur les native ads.
 */
public class NativeAdImpressionTrackingManager {

    private static volatile NativeAdImpressionTrackingManager instance = null;

    private Context context = null;

    /**
     * Ads whose impression is still pending; checkTracked removes each one as soon as it is
     * tracked.
     */
    private Set<MediationNativeAd> ads = new HashSet<>();

    /**
     * tracking means the monitor is started and ads are registered; paused stops checkTracked from
     * working or rescheduling.
     */
    private boolean tracking = false;
    private boolean paused = false;

    private ScreenStateMonitor screenStateMonitor = null;

    private ScreenStateMonitor.Listener screenListener = new ScreenStateMonitor.Listener() {
        @Override
        public final void onScreenStateChanged(boolean screenActive) {
            try {
                if (!screenActive) {
                    NativeAdImpressionTrackingManager.this.pause();
                } else {
                    NativeAdImpressionTrackingManager.this.resume();
                }
            } catch (Throwable t) {
                ErrorReporter.report(
                    "NativeAdImpressionTrackingManager#OnScreenStateChangedListener.onScreenStateChanged",
                    AdFormat.NATIVE,
                    t
                );
            }
        }
    };

    private ImpressionView.Listener impressionListener = new ImpressionView.Listener() {
        @Override
        public final void onVisibilityChanged() {
            // Takes the manager's lock because hasVisibleAd reads the shared ad set.
            synchronized (NativeAdImpressionTrackingManager.this) {
                if (!NativeAdImpressionTrackingManager.this.hasVisibleAd()) {
                    NativeAdImpressionTrackingManager.this.pause();
                } else {
                    NativeAdImpressionTrackingManager.this.resume();
                }
            }
        }
    };

    private NativeAdImpressionTrackingManager(Context context) {
        this.context = context;

        // Initialisation du moniteur d'état d'écran.
        this.screenStateMonitor = new ScreenStateMonitor(context, AdFormat.NATIVE, null);
        this.screenStateMonitor.listener = screenListener;
    }

    /**
     * Resetting paused here lets the next startTracking set it again and pass through resume's
     * checks.
     */
    private synchronized void stopTracking() {
        if (this.tracking) {
            this.screenStateMonitor.stop();
            this.tracking = false;
            this.paused = false;
        }
    }

    /**
     * Vérifie la visibilité des native ads à tracker.
     */
    private synchronized void checkTracked() {
        try {
            // Returning while paused also ends the 500 ms chain, and only resume starts it again.
            if (!this.tracking) {
                return;
            }
            if (this.paused) {
                return;
            }

            for (Iterator<MediationNativeAd> iterator = this.ads.iterator(); iterator.hasNext();) {
                MediationNativeAd ad = iterator.next();
                NativeAdImpressionTracker tracker = ad.impressionTracker;
                // Trackers that pass report their impression and leave the set, so no ad is
                // reported twice by this loop.
                if (tracker.isVisibleEnough()) {
                    // Impression n'était pas trackée, tracking ok.
                    tracker.track();

                    // Suppression de l'ad.
                    iterator.remove();
                }
            }

            // The loop keeps itself going only while ads remain; an empty set turns tracking off
            // and stops the screen monitor.
            if (this.ads.size() > 0) {
                // On replanifie dans 500ms
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        NativeAdImpressionTrackingManager.this.checkTracked();
                    }
                }, 500);
            } else {
                // Plus de pub à suivre, on coupe le suivi.
                this.stopTracking();
            }
        } catch (Throwable t) {
            // If the poll throws before rescheduling, polling stops until a resume or a new
            // register.
            Logger.error("NativeAdImpressionTrackingManager.checkTracked");
        }
    }

    /**
     * Stops at the first ImpressionView that reports itself on screen; trackers with no view are
     * skipped, and an empty set gives false.
     */
    private boolean hasVisibleAd() {
        boolean hasVisibleAd = false;
        Iterator<MediationNativeAd> iterator = this.ads.iterator();
        while (!hasVisibleAd && iterator.hasNext()) {
            MediationNativeAd ad = iterator.next();
            NativeAdImpressionTracker tracker = ad.impressionTracker;
            ImpressionView impressionView = tracker.view;

            if (impressionView != null) {
                hasVisibleAd = impressionView.isOnScreen();
            }
        }
        return hasVisibleAd;
    }

    public static NativeAdImpressionTrackingManager getInstance() {
        if (NativeAdImpressionTrackingManager.instance == null) {
            synchronized (NativeAdImpressionTrackingManager.class) {
                if (NativeAdImpressionTrackingManager.instance == null) {
                    NativeAdImpressionTrackingManager.instance = new NativeAdImpressionTrackingManager(AppContext.get());
                }
            }
        }
        return NativeAdImpressionTrackingManager.instance;
    }

    /**
     * Polling restarts only when tracking is on, currently paused, the screen is on and some view
     * is on screen.
     */
    private synchronized void resume() {
        if (!this.tracking) {
            return;
        }
        if (!this.paused) {
            return;
        }
        if (!ScreenUtils.isScreenOn(this.context)) {
            return;
        }
        if (!this.hasVisibleAd()) {
            return;
        }
        this.paused = false;
        this.checkTracked();
    }

    private synchronized void pause() {
        if (this.paused) {
            return;
        }
        this.paused = true;
    }

    /**
     * Expects the tracker's view to exist, as attach creates it before registering. Clearing the
     * listener means a removed ad's visibility changes no longer pause or resume polling.
     */
    public final synchronized void unregister(MediationNativeAd ad) {
        this.ads.remove(ad);

        ImpressionView impressionView = ad.impressionTracker.view;
        impressionView.visibilityListener = null;

        if (this.ads.size() == 0) {
            this.stopTracking();
        }
    }

    public final synchronized void register(MediationNativeAd ad) {
        this.ads.add(ad);

        ImpressionView impressionView = ad.impressionTracker.view;
        impressionView.visibilityListener = this.impressionListener;

        this.startTracking();
    }

    /**
     * A fresh start marks itself paused, so the first poll begins only through resume's screen and
     * visibility checks; if tracking is already running, this just tries to resume.
     */
    private synchronized void startTracking() {
        if (!this.tracking) {
            this.tracking = true;
            this.paused = true;

            this.screenStateMonitor.start();
        }

        this.resume();
    }
}

/*
 * Passes each video playback event of a mediated ad to its adapter on the main thread, at most
 * once per event unless the event is marked repeatable. track() is synchronized, so checking and
 * updating the seen-set happen as one step. The adapter call itself is posted through
 * MainThreadPoster and runs later, outside the lock.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdOptions;
import com.bribetra.sdk.util.MainThreadPoster;
import com.bribetra.sdk.util.callback.Callback;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards the video events of one ad to its adapter, dropping repeats of events that are not
 * repeatable.
 */
public final class NativeAdVideoEventTrackingManager {
    private MediationNativeAd ad = null;
    /**
     * Events already forwarded for this ad; it grows by at most one entry per distinct event and
     * is never cleared.
     */
    private Set<AdOptions.VideoEvent> trackedEvents = new HashSet<>();

    public NativeAdVideoEventTrackingManager(MediationNativeAd nativeAd) {
        this.ad = nativeAd;
    }

    // Track l'évènement vidéo.
    public final synchronized void track(final AdOptions options) {
        // Pas d'enregistrement des double d'évènements
        // (les évènements répétables sont exemptés).
        if (!options.event.repeatable) {
            if (this.trackedEvents.contains(options.event)) {
                return;
            }
        }
        // Repeatable events are recorded too, but the check above never consults the set for them.
        this.trackedEvents.add(options.event);

        Object[] params = {
            options.event,
            this.ad.getTitle()
        };

        // The adapter call runs later on the main thread with the ad as target, after this
        // method's lock is released.
        MainThreadPoster.postTagged(
            "NativeAdVideoEventTrackingManager.trackVideoEvent",
            this.ad,
            new Callback() {
                @Override
                public final void invoke(Object thiz) {
                    // The posted target is the ad itself, so thiz is always that
                    // MediationNativeAd; a throwing bindTracking is logged and reported under the
                    // tag by postTagged.
                    MediationNativeAd nativeAd = (MediationNativeAd) thiz;
                    nativeAd.adapter.bindTracking(nativeAd, options);
                }
            }
        );
    }
}

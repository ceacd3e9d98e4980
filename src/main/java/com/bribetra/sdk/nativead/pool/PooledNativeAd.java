/*
 * Wraps a slot handed out by the pool, which may receive its NativeAd at once or later. Callers
 * read ad fields through getters that return null, attach a container with renderTo, and register
 * event listeners. setAd links any container given before the ad arrived and notifies listeners on
 * the main thread. destroy releases the ad, and after it renderTo and listener registration do
 * nothing.
 */
package com.bribetra.sdk.nativead.pool;

import android.view.ViewGroup;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.MainThreadPoster;

import java.util.HashSet;
import java.util.Set;

public class PooledNativeAd {

    /**
     * Request the slot was made for; the pool checks loaded ads against it.
     */
    private AdRequest config = null;
    private NativeAd ad = null;
    /**
     * Once true it stays true.
     */
    private boolean destroyed = false;
    private boolean paused = false;

    /**
     * Assigned by the positioner; waiting slots with higher values are filled first.
     */
    int position = 0;
    /**
     * Container given to renderTo before the ad arrived; setAd consumes it.
     */
    private ViewGroup container = null;

    /**
     * Guarded by its own monitor in addEventListener and destroy; the HashSet drops duplicate
     * listeners.
     */
    Set<EventListener> eventListeners = new HashSet<>();
    private MediationNativeAd.DestroyListener destroyListener = new AdDestroyForwarder(this);

    public interface EventListener {

        void onAdLoaded(PooledNativeAd ad);

        void onAdLoadError(PooledNativeAd ad, String error);

        void onAdDestroyed(PooledNativeAd ad);
    }

    PooledNativeAd(AdRequest adRequest) {
        this.config = adRequest;
    }

    public String getBody() {
        // Null when paused and destroyed together, or before an ad arrives. The other field
        // getters follow the same rule.
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getBody();
        }
    }

    public NativeAd.Image getImage() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getCoverImage();
        }
    }

    public String getCallToAction() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getCallToAction();
        }
    }

    public NativeAd.Image getIcon() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getIcon();
        }
    }

    /**
     * No paused or destroyed check, unlike the field getters.
     */
    public NativeAd getAd() {
        return ad;
    }

    public String getAdvertiser() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getAdvertiser();
        }
    }

    public AdRequest getConfig () {
        return config;
    }

    public Float getRating() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getRating();
        }
    }

    public String getTitle() {
        if (paused && destroyed) {
            return null;
        } else if (ad == null) {
            return null;
        } else {
            return ad.getTitle();
        }
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    final void setAd(NativeAd ad) {
        // Keeps only the first ad, so a slot never switches ads.
        if (this.ad == null) {
            this.ad = ad;

            if (this.ad instanceof MediationNativeAd) {
                ((MediationNativeAd)this.ad).setDestroyListener(destroyListener);
            }

            // A slot destroyed while waiting releases the arriving ad at once and notifies no one.
            if (destroyed) {
                BribeTra.Native.destroy(this.ad);
            } else {
                ViewGroup container = this.container;
                if (container != null) {
                    // Cleared before renderTo so that, with the ad now set, renderTo links
                    // directly instead of storing the container again.
                    this.container = null;
                    renderTo(container);
                }

                MainThreadPoster.post(eventListeners, new AdLoadedNotifier(this));
            }
        }
    }

    /**
     * Before an ad arrives only the latest container is kept for setAd; afterwards the ad is
     * linked at once. After destroy it does nothing.
     */
    public void renderTo(ViewGroup container) {
        if (!destroyed) {
            if (ad == null) {
                this.container = container;
            } else {
                BribeTra.Native.link(container, ad);
            }
        }
    }

    public void destroy() {
        // Repeat calls do nothing; clearing the listeners means no later notice reaches them.
        if (!destroyed) {
            destroyed = true;
            container = null;
            synchronized (eventListeners) {
                eventListeners.clear();
            }
            BribeTra.Native.destroy(ad);
        }
    }

    public void addEventListener(EventListener eventListener) {
        // Ignored after destroy, which has already cleared the set.
        if (!destroyed) {
            synchronized (eventListeners) {
                eventListeners.add(eventListener);
            }
        }
    }

    /**
     * Only the getters read this flag, returning null when the slot is both paused and destroyed.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}

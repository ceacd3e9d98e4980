/*
 * Keeps a cache of loaded native ads and hands them out as PooledNativeAd slots, filling the slots
 * later when no ad is ready. get takes compatible cached ads and queues the rest as waiting slots
 * ordered by position. scheduleLoad then asks NativeAdManager for a batch sized from the
 * CacheLimits config, with at most one load running at a time. PoolLoadCallback shares loadedAds,
 * waitingAds, loadedCount, isLoading and requestConfig, and it changes them under the same
 * monitor. Construction through the public constructor, and so through getInstance, starts a
 * preload at once.
 */
package com.bribetra.sdk.nativead.pool;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class NativeAdLoadingPool {

    /**
     * Published through volatile so that the double-checked lock in getInstance sees a fully built
     * pool.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NativeAdLoadingPool instance;

    /**
     * Makes waitingAds yield the slot with the highest position first.
     */
    private static final Comparator<PooledNativeAd> positionComparator = new PositionComparator();

    private Context context = null;
    private ConfigManager settings = null;

    private int initialCount = 0;
    private int cacheCount = 0;
    /**
     * Ceiling on cached ads: once loadedAds holds this many, scheduleLoad requests nothing, so a
     * value of 0 stops all loading.
     */
    private int maxCount = 0;

    /**
     * Sum of all batch sizes delivered to PoolLoadCallback. While it is 0 the pool requests
     * initialCount ads; it is also passed to the positioner.
     */
    int loadedCount = 0;
    /**
     * True from the moment a load is issued until PoolLoadCallback reports success or failure. It
     * keeps a second load from starting.
     */
    boolean isLoading = false;

    private AdPositioner positioner = null;

    Queue<NativeAd> loadedAds = new ArrayDeque<>();
    /**
     * Slots returned by get without an ad, waiting for a later load; the capacity of 1 only sets
     * the initial heap size.
     */
    Queue<PooledNativeAd> waitingAds = new PriorityQueue<>(1, positionComparator);

    /**
     * Last request sent; PoolLoadCallback uses it as the default request for the follow-up load.
     */
    AdRequest requestConfig;
    private final AdCallback loadCallback = new PoolLoadCallback(this);

    private NativeAdLoadingPool(Context context, ConfigManager settings, AdPositioner positioner) {
        // Keeps the application context, so the static instance holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.settings = settings;
        this.positioner = positioner;

        // The public constructor passes null, so it always gets DefaultAdPositioner.
        if (this.positioner == null) {
            this.positioner = new DefaultAdPositioner();
        }
    }

    /**
     * Uses configToUse as a template and overrides its count with computePoolSize. Limits are
     * refreshed first, outside the lock.
     */
    final void scheduleLoad(AdRequest configToUse) {
        try {
            refreshSettings();
            synchronized (this) {
                if (loadedAds.size() >= maxCount) {
                    return;
                }
                if (!isLoading) {
                    // Set under the lock before load is called, so a concurrent call sees it and
                    // issues no duplicate request.
                    isLoading = true;

                    AdRequest.Builder builder = new AdRequest.Builder(configToUse);
                    builder.setAdCount(computePoolSize());

                    requestConfig = builder.build();
                    load(context, requestConfig, loadCallback);
                }
            }
        }
        catch (Throwable e) {
            // Any failure is logged and reported instead of being thrown to the caller.
            Logger.error("NativeAdLoadingPool.scheduleLoad", e);
            ErrorReporter.report("NativeAdLoadingPool.scheduleLoad", AdFormat.NATIVE, e);
        }
    }

    /**
     * Rereads the three limits on every scheduleLoad; with settings null, the earlier values
     * (initially 0) stay.
     */
    private void refreshSettings() {
        if (settings != null) {
            CacheLimits limits = settings.getConfig(true, true);
            initialCount = CacheLimits.getInitialCount(limits);
            cacheCount = CacheLimits.getCacheCount(limits);
            maxCount = CacheLimits.getMaxCount(limits);
        }
    }

    /**
     * Returns the highest-position waiting slot, dropping destroyed slots on the way, or null once
     * the queue is empty. Example: with slots at positions 5 (destroyed) and 3, position 5 is
     * discarded and 3 is returned.
     */
    final PooledNativeAd pollWaitingAd() {
        PooledNativeAd ad = null;
        synchronized (this) {
            while (true) {
                ad = waitingAds.poll();
                if (ad != null && ad.isDestroyed()) {
                    ad = null;
                }
                if (ad != null || waitingAds.isEmpty()) {
                    break;
                }
            }
        }
        return ad;
    }

    /**
     * Lazily creates the shared pool with double-checked locking; only the first caller's context
     * is used.
     */
    public static NativeAdLoadingPool getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdLoadingPool.class) {
                if (instance == null) {
                    instance = new NativeAdLoadingPool(context);
                }
            }
        }

        return instance;
    }

    /**
     * Starts the first load with a default request that allows cover images and media.
     */
    private void preload() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.allowCover();
        builder.allowMedia();
        scheduleLoad(builder.build());
    }

    private static void load(Context context, AdRequest adRequest, AdCallback callback) {
        NativeAdManager.getInstance().load(context, adRequest, false, callback);
    }

    /**
     * Uses initialCount while loadedCount is 0 and cacheCount afterwards, capped at 10. A
     * cacheCount of 15 requests 10 ads.
     */
    private int computePoolSize() {
        int count = this.loadedCount == 0 ? this.initialCount : this.cacheCount;
        return Math.min(count, 10);
    }

    /**
     * Returns adRequest.getAdCount() slots, filled from the cache where a compatible ad is queued
     * and empty otherwise, then schedules a refill load. Example: a count of 3 with one compatible
     * cached ad yields one filled slot and two waiting slots.
     */
    public List<PooledNativeAd> get(AdRequest adRequest) {
        List<PooledNativeAd> ret = Collections.emptyList();
        try {
            synchronized (this) {
                ret = new ArrayList<PooledNativeAd>();
                List<PooledNativeAd> newAds = new ArrayList<>();

                // Returning here also skips the refill load at the end.
                if (adRequest.getAdCount() <= 0) {
                    return ret;
                }

                while (ret.size() < adRequest.getAdCount()) {
                    PooledNativeAd wrapper = new PooledNativeAd(adRequest);

                    MediationNativeAd loadedAd = (MediationNativeAd) loadedAds.poll();

                    // Once the cache is empty, every remaining slot is left unfilled.
                    if (loadedAd == null) {
                        // Carry-forward the new ad slot.
                        newAds.add(wrapper);
                        ret.add(wrapper);
                    } else if (isCompatible(loadedAd, wrapper)) {
                        wrapper.setAd(loadedAd);
                        ret.add(wrapper);
                    }
                }

                // Queue the unfilled slots so that ads loaded later can be assigned to them.
                if (!newAds.isEmpty()) {
                    // Positions are set before the slots enter the priority queue, because the
                    // queue orders each element when it is inserted.
                    positioner.assignPositions(loadedCount, waitingAds, newAds);
                    waitingAds.addAll(newAds);
                }
            }
        } catch (Throwable e) {
            // The slots built so far are still returned, but unfilled ones may not have been
            // queued.
            Logger.error("NativeAdLoadingPool.get", e);
            ErrorReporter.report("NativeAdLoadingPool.get", AdFormat.NATIVE, e);
        }
        // Runs outside the lock; scheduleLoad takes the lock itself.
        scheduleLoad(adRequest);
        return ret;
    }

    /**
     * Builds a new pool on every call, separate from getInstance, and each pool starts its own
     * preload.
     */
    public NativeAdLoadingPool(Context context) {
        this(context, ConfigManager.getInstance(), null);
        preload();
    }

    /**
     * Rejects a loaded ad whose media or cover the slot's request does not allow. Example:
     * mediaLoaded true with allowsMedia() false returns false, while an ad with neither loaded
     * fits any request.
     */
    static boolean isCompatible(MediationNativeAd loadedAd, PooledNativeAd pooledAd) {
        if (loadedAd.mediaLoaded && !pooledAd.getConfig().allowsMedia()) {
            return false;
        } else {
            return !loadedAd.coverLoaded || pooledAd.getConfig().allowsCover();
        }
    }
}

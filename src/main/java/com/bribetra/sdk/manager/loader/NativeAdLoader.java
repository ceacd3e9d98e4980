/*
 * Native waterfall loader. start arms the whole-load deadline and calls startNext. startNext
 * finishes once enough ads are in; otherwise it takes items from the strategy until
 * maxParallelRequests are pending, and each accepted item is loaded with its own timeout. Every
 * answer, failure, throw or timeout goes through onItemDone, which takes the item out of pending
 * and calls startNext again. finish runs once: it cancels the deadline and tells the manager
 * success if any item loaded, else failure. Items the filter rejects are still added to started,
 * the set handed to the strategy.
 */
package com.bribetra.sdk.manager.loader;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.core.ad.waterfall.strategy.WaterfallStrategy;
import com.bribetra.sdk.manager.MediationManager;
import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.AdEventListener;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.MediationItem;
import com.bribetra.sdk.model.ad.MediationRequest;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loads native ads network after network, in the strategy's order, with at most
 * maxParallelRequests networks at once, until the request's ad count is reached or no network is
 * left. A network gets networkTimeout to answer and the whole load formatTimeout. Runs on the main
 * thread.
 */
public class NativeAdLoader extends AdLoader {

    private final MediationRequest request;
    private final AdRequest adRequest;
    private final FormatFilter filter;
    private final WaterfallStrategy strategy;
    private final long networkTimeout;
    private final long formatTimeout;
    private final int maxParallelRequests;

    /**
     * Every item the strategy has handed out, loaded or not; passed back to the strategy on each
     * next call.
     */
    private final Set<MediationItem> started = new HashSet<>();
    /**
     * Items loading now; only a member's answer counts, so late or repeated answers are ignored.
     */
    private final Set<MediationItem> pending = new HashSet<>();
    /**
     * Items that answered with ads; the linked set keeps them in answer order.
     */
    private final Set<MediationItem> loaded = new LinkedHashSet<>();
    /**
     * Set once by finish; it stops startNext from starting more items.
     */
    private boolean finished = false;

    /**
     * Fires after formatTimeout and ends the load with whatever has loaded by then.
     */
    private final Runnable deadline = new Runnable() {
        @Override
        public void run() {
            NativeAdLoader.this.finish();
        }
    };

    public NativeAdLoader(MediationRequest request, AdRequest adRequest, FormatFilter filter, WaterfallStrategy strategy,
                          MediationManager listener, long networkTimeout, long formatTimeout, int maxParallelRequests) {
        this.request = request;
        this.adRequest = adRequest;
        this.filter = filter;
        this.strategy = strategy;
        this.listener = listener;
        this.networkTimeout = networkTimeout;
        this.formatTimeout = formatTimeout;
        // A zero or negative limit becomes 1, so at least one network loads at a time.
        this.maxParallelRequests = Math.max(1, maxParallelRequests);
    }

    @Override
    public void start() {
        this.listener.timeoutManager.schedule(this.deadline, this.formatTimeout);
        this.startNext();
    }

    private void startNext() {
        // Counts ads, not networks: with an ad count of 3 and one network that gave 3 ads, the
        // load ends without starting more.
        if (this.loadedCount() >= this.adRequest.getAdCount()) {
            this.finish();
            return;
        }
        while (!this.finished && this.pending.size() < this.maxParallelRequests) {
            MediationItem item = this.strategy.next(this.request, this.started);
            if (item == null) {
                break;
            }
            this.started.add(item);
            // A rejected item stays marked as started but is never loaded, and the loop moves on.
            if (this.filter.accepts(item)) {
                this.pending.add(item);
                this.load(item);
            }
        }
        // With nothing pending, nothing will call onItemDone again, so the load has to end here;
        // this also covers a request with no usable items.
        if (this.pending.isEmpty()) {
            this.finish();
        }
    }

    private void load(final MediationItem item) {
        final NativeAdAdapter controller = (NativeAdAdapter) item.controller;
        // A timeout fails this item only; the others keep loading.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                Logger.warning("Network '%s' did not answer in time.", item.network);
                NativeAdLoader.this.onItemDone(item, false);
            }
        };
        // The listener goes in before loadAds, so an answer during loadAds is not lost; each
        // answer cancels this item's timeout.
        controller.setListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                NativeAdLoader.this.listener.timeoutManager.cancel(timeout);
                NativeAdLoader.this.onItemDone(item, true);
            }

            @Override
            public void onAdFailed(AdError error) {
                Logger.warning("Network '%s' has no native ad: %s", item.network, error.getMessage());
                NativeAdLoader.this.listener.timeoutManager.cancel(timeout);
                NativeAdLoader.this.onItemDone(item, false);
            }
        });
        // The timer starts before initialize, so slow setup counts against networkTimeout.
        this.listener.timeoutManager.schedule(timeout, this.networkTimeout);
        try {
            controller.initialize();
            controller.configure(new JSONObject(item.option.params));
            // Hands the request to the controller, which starts loading.
            controller.loadAds(this.adRequest);
        } catch (Throwable t) {
            // A throw from initialize, configure or loadAds ends only this item: its timeout is
            // cancelled, it counts as failed, and the next item starts.
            Logger.error("Error caught while loading native ads from network '%s'.", item.network, t);
            ErrorReporter.reportForNetwork("NativeAdLoader.load", item.network, AdFormat.NATIVE, t);
            this.listener.timeoutManager.cancel(timeout);
            this.onItemDone(item, false);
        }
    }

    /**
     * An answer after the network's timeout is ignored.
     */
    private void onItemDone(MediationItem item, boolean success) {
        // remove gives false for an item already done, e.g. a timeout at networkTimeout followed
        // by a late onAdLoaded: the second call returns here.
        if (!this.pending.remove(item)) {
            return;
        }
        if (success) {
            this.loaded.add(item);
        }
        // After finish, an answer can still add to loaded, but startNext then starts and reports
        // nothing.
        this.startNext();
    }

    private int loadedCount() {
        int count = 0;
        for (MediationItem item : this.loaded) {
            // Each loaded controller is asked for its current ads, so the count follows what its
            // manager holds now.
            count += ((NativeAdAdapter) item.controller).getNativeAds().size();
        }
        return count;
    }

    private void finish() {
        // Stops a second report, e.g. the deadline firing after the last item already ended the
        // load.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.listener.timeoutManager.cancel(this.deadline);
        // Success needs one network with ads, not the full ad count.
        if (this.loaded.isEmpty()) {
            this.listener.onMediationFailed(this.request);
        } else {
            this.listener.onMediationSucceeded(this.request);
        }
    }
}

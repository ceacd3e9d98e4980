package com.bribetra.sdk.stream;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.util.MainThreadPoster;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is in charge of the position mapping between a stream and its
 * contents. Positions in the stream involve ads included in the
 * stream repetition layout; positions in the content must include real contents
 * only.
 */
public class StreamLoader {

    private RepeatPositions positions = null;
    private NativeAdLoadingPool loadingPool = null;
    private AdRequest adRequest = null;
    private EventListener listener = null;
    private boolean notifyOnMainThread = false;
    private boolean destroyed = false;
    /**
     * Ads assigned to stream positions, including ones still loading. This map is also the lock
     * for loadedPositions and the destroyed flag.
     */
    final Map<Integer, PooledNativeAd> loadedAds = new HashMap<Integer, PooledNativeAd>();
    /**
     * Positions whose ad reported loaded; only these count as rows in the position mapping.
     */
    Set<Integer> loadedPositions = new HashSet<Integer>();
    private final PooledNativeAd.EventListener adEventListener = new StreamAdListener(this);

    /**
     * Creates an object which can be directed to request ads asynchronously and
     * calculate their positions within a stream.
     *
     * Provided {@link NativeAdLoadingPool} and {@link RepeatPositions} objects
     * determine from where the ads will be loaded and in which positions.
     *
     * @param loadingPool The source to use for loading the ads.
     * @param positions The position mapping to use for the ads to be loaded.
     */
    public StreamLoader(NativeAdLoadingPool loadingPool, RepeatPositions positions) {
        // The byte only selects the private constructor; its value is not read.
        this(loadingPool, positions, (byte) 0);
    }

    /**
     * Private constructor that assigns the pool and the positions, enables
     * notifications on the main thread and sets a default ad request.
     *
     * @param loadingPool
     * @param positions
     */
    private StreamLoader(NativeAdLoadingPool loadingPool, RepeatPositions positions, byte marker) {
        this.loadingPool = loadingPool;
        this.positions = positions;
        // Nothing in this class clears this, so loaded notifications are posted rather than
        // delivered directly.
        this.notifyOnMainThread = true;
        // Default request until setAdRequest replaces it.
        this.adRequest = new AdRequest.Builder().build();
    }

    /**
     * Determines which ad positions inside a given position range have no ad
     * assigned yet.
     *
     * This method is usually invoked by
     * {@link #loadAds(int, int)} to calculate which ads still need to be
     * loaded in a given stream position interval.
     *
     * @see #positions
     */
    private List<Integer> getUnloadedPositions(int firstPosition, int lastPosition) {

        // The range is [first, last). The list is built fresh per call, so removing from it leaves
        // the layout untouched.
        List<Integer> positions = this.positions.getPositionsBetween(firstPosition, lastPosition);
        synchronized (this.loadedAds) {
            Iterator it = positions.iterator();

            while (it.hasNext()) {
                // Checks loadedAds, not loadedPositions, so a slot whose ad is still loading is
                // not requested again.
                if (this.loadedAds.containsKey(it.next())) {
                    it.remove();
                }
            }

            return positions;
        }
    }

    /**
     * Determines if the given stream position has already been loaded by this
     * object or not.
     *
     * @param position The absolute position of an ad in the stream.
     * @return true if and only if the position has been requested and loaded
     * previously. Otherwise false.
     */
    private boolean isPositionLoaded(int position) {
        synchronized (this.loadedAds) {
            return this.loadedPositions.contains(position);
        }
    }

    /**
     * Transforms an absolute stream position into a relative contents position.
     *
     * This is done by determining the number of ads which have not yet been
     * loaded before the position requested.
     *
     * @param streamPosition The stream position which will be mapped
     * @return Corresponding content position (if this position is an ad or a
     * real content) or -1 if this is an ad position which hasn't been loaded
     * yet.
     * @see #toStreamPosition(int)
     */
    public int toContentPosition(int streamPosition) {

        // An ad slot without a loaded ad has no row.
        if (this.positions.isAdPosition(streamPosition) && !this.isPositionLoaded(streamPosition)) {
            return -1;
        }

        // Subtracts unloaded slots only, so loaded ads keep their rows. Example: fixed slot 3,
        // stream 5 maps to 4, or to 5 once slot 3 is loaded.
        int offset = 0;

        Iterator iterator;
        for (iterator = this.positions.getFixedPositions().iterator(); iterator.hasNext(); ) {
            int fixedPosition = (Integer) iterator.next();
            if (fixedPosition >= streamPosition) {
                break;
            }

            if (!this.isPositionLoaded(fixedPosition)) {
                ++offset;
            }
        }

        int repeatInterval = this.positions.getRepeatInterval();
        if (repeatInterval <= 0) {
            return streamPosition - offset;
        } else {
            // Repeat slots lie interval + 1 apart; interval 4 with no fixed slots gives 4, 9, 14.
            for (int repeatPosition = this.positions.getFirstRepeatPosition(); streamPosition > repeatPosition; repeatPosition += repeatInterval + 1) {
                if (!this.isPositionLoaded(repeatPosition)) {
                    ++offset;
                }
            }

            return streamPosition - offset;
        }
    }

    /**
     * Transforms a relative contents position into an absolute stream position.
     *
     * This is done by adding the number of ad positions not loaded yet before
     * that content.
     *
     * @param contentPosition The contents position which will be mapped
     * @return The corresponding stream position
     * @see #toContentPosition(int)
     */
    public int toStreamPosition(int contentPosition) {
        // Inverse walk: each unloaded slot at or before the running position pushes it one
        // further. Example: fixed slot 3 unloaded, 3 maps to 4; once loaded, 3 stays 3.
        Iterator iterator = this.positions.getFixedPositions().iterator();

        int fixedPosition;
        while(iterator.hasNext()) {
            fixedPosition = (Integer)iterator.next();
            if (fixedPosition > contentPosition) {
                break;
            }

            if (!this.isPositionLoaded(fixedPosition)) {
                ++contentPosition;
            }
        }

        int repeatInterval = this.positions.getRepeatInterval();
        if (repeatInterval > 0) {
            for(int repeatPosition = this.positions.getFirstRepeatPosition(); contentPosition >= repeatPosition; repeatPosition += repeatInterval + 1) {
                if (!this.isPositionLoaded(repeatPosition)) {
                    ++contentPosition;
                }
            }
        }

        return contentPosition;
    }

    /**
     * Requests the ads which will fall into the given stream range.
     *
     * The ad positions of the range are calculated
     * through {@link #getUnloadedPositions(int, int)}, and that amount of
     * ads is retrieved from {@link #loadingPool}.
     *
     * @param firstStreamPosition Start position of the required stream range.
     * @param lastStreamPosition  Exclusive end position of the required stream range.
     */
    public void loadAds(int firstStreamPosition, int lastStreamPosition) {

        // Destroyed is checked under the same lock destroy sets it under, so no ad is assigned
        // after destroy.
        synchronized (this.loadedAds) {
            if(this.destroyed) {
                return;

            } else {
                List<Integer> positions = this.getUnloadedPositions(firstStreamPosition, lastStreamPosition);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder(this.adRequest);
                // One ad per empty slot; if the pool returns fewer, pairing stops at the shorter
                // list and the remaining slots stay empty for a later call.
                adRequestBuilder.setAdCount(positions.size());
                AdRequest adRequest = adRequestBuilder.build();
                List nativeAds = this.loadingPool.get(adRequest);
                Iterator positionIterator = positions.iterator();
                Iterator adIterator = nativeAds.iterator();

                while(positionIterator.hasNext() && adIterator.hasNext()) {
                    int position = (Integer)positionIterator.next();
                    PooledNativeAd ad = (PooledNativeAd)adIterator.next();
                    ad.setPaused(true);
                    ad.addEventListener(this.adEventListener);
                    this.loadedAds.put(position, ad);
                    // An ad not yet loaded stays assigned but adds no row until a loaded
                    // notification marks its position.
                    if (ad.isLoaded()) {
                        this.notifyAdLoaded(position, ad);
                    }
                }

            }
        }
    }

    /**
     * Counts the loaded ads placed before the stream position of the last of
     * the given number of contents.
     *
     * @param contentEndPosition The number of contents used as a reference
     * for this calculation.
     */
    public int countLoadedBefore(int contentEndPosition) {
        // Zero contents means no last item, so no ads precede it.
        if (contentEndPosition == 0) {
            return 0;
        } else {
            // Uses the full layout, where every slot is present. Example: fixed slot 3 loaded, 10
            // contents: content 9 is stream 10, giving 1.
            int streamPosition = this.positions.toStreamPosition(contentEndPosition - 1);

            int count = 0;
            synchronized(this.loadedAds) {

                for (Integer p : this.loadedPositions) {
                    if (p < streamPosition) {
                        ++count;
                    }
                }

                return count;
            }
        }
    }

    /**
     * Posts to the main thread a notification if {@link #notifyOnMainThread}
     * is true; otherwise directly notify the {@link #listener} object of the
     * new ad.
     *
     * @param position The position of this ad within the stream.
     * @param ad The ad just loaded.
     */
    final void notifyAdLoaded(int position, PooledNativeAd ad) {
        // A posted notifier marks the position and calls the listener together, so the mapping
        // changes only when the listener hears of it.
        if (this.notifyOnMainThread) {
            MainThreadPoster.postTagged(
                "NativeAdStreamLoader.notifyAdLoaded",
                this.listener,
                new AdLoadedNotifier(this, position, ad)
            );
        } else {
            synchronized (this.loadedAds) {
                this.loadedPositions.add(position);
            }

            // The direct path tolerates a missing listener.
            if (this.listener != null) {
                this.listener.onAdLoaded(position, ad);
            }

        }
    }

    /**
     * Iterates through all the loaded contents to be destroyed.
     */
    public void destroy() {
        // Repeated calls do nothing; ads are destroyed but stay in the map.
        synchronized (this.loadedAds) {
            if (!this.destroyed) {
                this.destroyed = true;
                Iterator iterator = this.loadedAds.values().iterator();

                while (iterator.hasNext()) {
                    PooledNativeAd ad = (PooledNativeAd) iterator.next();
                    ad.destroy();
                }
            }
        }
    }

    /**
     * Returns the ad loaded for a specific stream position.
     *
     * @param streamPosition The position whose ad will be returned.
     */
    public PooledNativeAd getAd(int streamPosition) {
        synchronized (this.loadedAds) {
            // Null when no ad has been assigned to this position.
            return this.loadedAds.get(streamPosition);
        }
    }


    /**
     * Looks inside {@link #loadedAds} in order to find a specific
     * {@link PooledNativeAd}.
     *
     * @param ad The ad whose position will be returned.
     * @return The stream position related to the specified ad.
     */
    Integer getPositionOf(PooledNativeAd ad) {
        // Matches by identity and returns the first key found, or null.
        synchronized (this.loadedAds) {
            Iterator iterator = this.loadedAds.entrySet().iterator();

            Map.Entry entry;

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                entry = (Map.Entry) iterator.next();

            } while (entry.getValue() != ad);

            return (Integer) entry.getKey();
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public interface EventListener {
        void onAdLoaded(int position, PooledNativeAd ad);
    }
}

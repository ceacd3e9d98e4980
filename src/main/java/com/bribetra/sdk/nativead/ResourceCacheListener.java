/*
 * Handles the outcome of each cached native ad asset download for a NativeAdManager. On success it
 * copies the bitmap size onto matching icon and cover assets and drops the resource from
 * resourceOwners. It then delivers each batch no longer waiting on any resource, hands waiting
 * image views back to the manager, and calls releaseUnusedResources. On failure it drops waiting
 * views and removes or marks the failed asset on each affected ad, so the batch can still be
 * delivered. Both callbacks log and report any throwable instead of letting it escape.
 */
package com.bribetra.sdk.nativead;

import android.widget.ImageView;

import com.bribetra.sdk.exception.error.BribeTraException;
import com.bribetra.sdk.notification.NativeAdBatch;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.resource.BitmapResourceRequest;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reacts to cache downloads of native ad assets. resourceOwners maps each resource to the batches
 * waiting on it, and imageViewsByResource maps it to views waiting to show it. Each map is guarded by
 * locking on itself.
 */
final class ResourceCacheListener implements CacheResource.CachingListener {
    final NativeAdManager owner;

    ResourceCacheListener(NativeAdManager nativeAdManager) {
        this.owner = nativeAdManager;
    }

    /**
     * Copies the request's width and height onto the asset only when the asset is non-null, the
     * resource is a BitmapResourceRequest and both have the same URL; e.g. a 120x120 bitmap for
     * the icon URL sets the icon to 120x120 and leaves a cover with another URL unchanged.
     */
    private static void applyResourceIfMatching(CacheResource cacheResource, MediationNativeAd.ImageAsset imageAsset) {
        if (imageAsset == null) {
            return;
        }
        if (!(cacheResource instanceof BitmapResourceRequest)) {
            return;
        }
        if (!imageAsset.getUrl().equals(cacheResource.url)) {
            return;
        }
        BitmapResourceRequest bitmapResourceRequest = (BitmapResourceRequest) cacheResource;
        imageAsset.width = bitmapResourceRequest.width;
        imageAsset.height = bitmapResourceRequest.height;
    }

    /**
     * Hands each still-live waiting view back to the manager for the now-cached resource, then
     * removes the whole entry, so views whose weak reference was cleared are dropped with it.
     */
    private void notifyViews(CacheResource cacheResource) {
        synchronized (this.owner.imageViewsByResource) {
            List<WeakReference<ImageView>> pendingViews = this.owner.imageViewsByResource.get(cacheResource);
            if (pendingViews == null) {
                return;
            }

            for (WeakReference<ImageView> imageViewRef : pendingViews) {
                ImageView imageView = imageViewRef.get();
                // The view was garbage collected, so there is nothing to show it in.
                if (imageView == null) {
                    continue;
                }

                NativeAdManager.watchImageView(this.owner, imageView, cacheResource);
            }

            this.owner.imageViewsByResource.remove(cacheResource);
        }
    }

    /**
     * True only if the ad has ad choices and their URL equals the resource's URL.
     */
    private static boolean hasAdChoicesUrl(CacheResource cacheResource, MediationNativeAd nativeAd) {
        MediationNativeAd.AdChoices adChoices = nativeAd.adChoices;
        return adChoices != null && cacheResource.url.equals(adChoices.url);
    }

    @Override
    public void onCached(CacheResource cacheResource) {
        try {
            synchronized (this.owner.resourceOwners) {
                // Removing the entry, not just reading it, is what lets isUnreferenced later see
                // these batches as no longer waiting on this resource.
                Set<NativeAdBatch> set = this.owner.resourceOwners.remove(cacheResource);
                if (set != null) {
                    Iterator<NativeAdBatch> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        // If getNativeAds throws here, control jumps to the catch below, so
                        // deliverReadyBatches, notifyViews and releaseUnusedResources are all
                        // skipped for this resource.
                        for (MediationNativeAd nativeAd : iterator.next().getNativeAds(false)) {
                            // The casts assume icon and cover are ImageAsset instances; a null
                            // asset passes the cast and is ignored by applyResourceIfMatching.
                            applyResourceIfMatching(cacheResource, (MediationNativeAd.ImageAsset) nativeAd.getIcon());
                            applyResourceIfMatching(cacheResource, (MediationNativeAd.ImageAsset) nativeAd.getCoverImage());
                        }
                    }
                    // Called while resourceOwners is still held; the synchronized block in
                    // deliverReadyBatches re-enters the same monitor.
                    deliverReadyBatches(set);
                }
            }
            // Runs outside the resourceOwners lock and takes the imageViewsByResource lock instead.
            notifyViews(cacheResource);
            this.owner.releaseUnusedResources();
        } catch (Throwable th) {
            Logger.error("BribeTraNative#OnResourceCacheListener.onResourceCached", th);
            ErrorReporter.report("BribeTraNative#OnResourceCacheListener.onResourceCached", AdFormat.NATIVE, th);
        }
    }

    /**
     * Notifies the manager of each batch in the set that no remaining resourceOwners entry still
     * lists; e.g. a batch waiting on an icon and a cover is delivered only on the second of the
     * two callbacks, once both entries are removed.
     */
    private void deliverReadyBatches(Set<NativeAdBatch> set) {
        synchronized (this.owner.resourceOwners) {
            for (NativeAdBatch batch : set) {
                if (this.isUnreferenced(batch)) {
                    NativeAdManager.notifyLoaded(this.owner, batch);
                }
            }
        }
    }

    /**
     * Compares against getInfo().url, which onCachingFailed treats as the ad's video cover.
     */
    private static boolean hasVideoCoverUrl(CacheResource cacheResource, MediationNativeAd nativeAd) {
        return nativeAd.getInfo() != null && cacheResource.url.equals(nativeAd.getInfo().url);
    }

    private static boolean hasIconUrl(CacheResource cacheResource, MediationNativeAd nativeAd) {
        return nativeAd.getIcon() != null && cacheResource.url.equals(nativeAd.getIcon().getUrl());
    }

    /**
     * Iterates every remaining set in resourceOwners, so callers must hold that map's lock; both
     * callers in this class do.
     */
    private boolean isUnreferenced(NativeAdBatch batch) {
        for (Set<NativeAdBatch> set : this.owner.resourceOwners.values()) {
            if (set.contains(batch)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCachingFailed(CacheResource cacheResource) {
        try {
            // Views waiting on the failed resource are dropped without being given anything to
            // show.
            synchronized (this.owner.imageViewsByResource) {
                this.owner.imageViewsByResource.remove(cacheResource);
            }
            synchronized (this.owner.resourceOwners) {
                Set<NativeAdBatch> set = this.owner.resourceOwners.remove(cacheResource);
                if (set != null) {
                    Iterator<NativeAdBatch> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        // Only ads that use this resource's URL in one of their four asset slots
                        // are visited.
                        for (MediationNativeAd nativeAd : collectAffectedAds(iterator.next(), cacheResource)) {
                            if (hasCoverUrl(cacheResource, nativeAd)) {
                                Logger.warning("Failed to download cover for '%s' from '%s'. Removing cover from ad.", nativeAd.getTitle(), nativeAd.getAdvertiser());
                                // Dropping the cover lets the ad be delivered without it rather
                                // than wait on a download that failed.
                                nativeAd.coverImage = null;
                            }
                            if (hasIconUrl(cacheResource, nativeAd)) {
                                // The icon is marked cached instead of removed, so the ad keeps
                                // its icon slot; the log says a transparent pixel takes its place.
                                Logger.warning("Failed to download icon for '%s' from '%s'. Replacing by a transparent pixel.", nativeAd.getTitle(), nativeAd.getAdvertiser());
                                ((MediationNativeAd.ImageAsset) nativeAd.getIcon()).cached = true;
                            }
                            if (hasVideoCoverUrl(cacheResource, nativeAd)) {
                                Logger.warning("Failed to download video cover for '%s' from '%s'. Removing cover from ad.", nativeAd.getTitle(), nativeAd.getAdvertiser());
                                // Clearing info removes the video cover from the ad.
                                nativeAd.info = null;
                            }
                            if (hasAdChoicesUrl(cacheResource, nativeAd)) {
                                Logger.warning("Failed to download ad choices icon for '%s' from '%s'. Will not display it for ad.", nativeAd.getTitle(), nativeAd.getAdvertiser());
                                nativeAd.adChoices = null;
                            }
                        }
                    }
                    // Batches whose last pending resource was this one are still delivered, with
                    // the failed assets removed or marked.
                    deliverReadyBatches(set);
                }
            }
        } catch (Throwable th) {
            // Uses the same onResourceCached tag as the success path, so failures from both
            // callbacks are logged and reported under one name.
            Logger.error("BribeTraNative#OnResourceCacheListener.onResourceCached", th);
            ErrorReporter.report("BribeTraNative#OnResourceCacheListener.onResourceCached", AdFormat.NATIVE, th);
        }
    }

    /**
     * Returns an empty or partial list if getAds throws BribeTraException, so the rest of that
     * batch is skipped.
     */
    private static List<MediationNativeAd> collectAffectedAds(NativeAdBatch batch, CacheResource cacheResource) {
        ArrayList<MediationNativeAd> result = new ArrayList<>();
        try {
            for (MediationNativeAd nativeAd : batch.getNativeAds(false)) {
                // An ad is added once, even if several of its assets share this URL.
                if (hasIconUrl(cacheResource, nativeAd) || hasCoverUrl(cacheResource, nativeAd) || hasVideoCoverUrl(cacheResource, nativeAd) || hasAdChoicesUrl(cacheResource, nativeAd)) {
                    result.add(nativeAd);
                }
            }
        } catch (BribeTraException ignored) {
        }
        return result;
    }

    /**
     * True only if the ad has a cover image whose URL equals the resource's URL.
     */
    private static boolean hasCoverUrl(CacheResource cacheResource, MediationNativeAd nativeAd) {
        return nativeAd.getCoverImage() != null && cacheResource.url.equals(nativeAd.getCoverImage().getUrl());
    }
}

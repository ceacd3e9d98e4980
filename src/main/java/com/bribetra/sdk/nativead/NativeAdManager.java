/*
 * Keeps one native ad batch per AdCallback and drives it from load to delivery. Public entry
 * points re-post themselves to the main thread when called elsewhere. Once a batch reports cached
 * ads in onAdCached, their uncached images, video and AdChoices icons are registered in
 * resourceOwners. If nothing needs preloading, the ads are delivered at once through
 * notifyNativeAdLoaded, which removes the batch and posts the list to the callback. Image views
 * wait on resources through imageViewsByResource and imageViewResources. releaseUnusedResources
 * prunes views and batches that are gone and releases cache resources nobody still needs.
 */
package com.bribetra.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.core.ad.AdLoader;
import com.bribetra.sdk.core.ad.FormatStatistics;
import com.bribetra.sdk.core.ad.NetworkManager;
import com.bribetra.sdk.core.ad.NetworkSelector;
import com.bribetra.sdk.core.ad.RequestTracker;
import com.bribetra.sdk.core.ad.TimeoutManager;
import com.bribetra.sdk.core.ad.adapter.AdapterRegistry;
import com.bribetra.sdk.notification.NativeAdAssetManager;
import com.bribetra.sdk.notification.NativeAdBatch;
import com.bribetra.sdk.notification.ListCallback;
import com.bribetra.sdk.notification.NativeAdEventListenerManager;
import com.bribetra.sdk.core.ad.waterfall.strategy.WaterfallStrategy;
import com.bribetra.sdk.core.session.SessionManager;
import com.bribetra.sdk.exception.error.BribeTraException;
import com.bribetra.sdk.exception.error.MissingContextException;
import com.bribetra.sdk.exception.error.UnexpectedException;
import com.bribetra.sdk.d.a.nativeerrors.InvalidArgumentError;
import com.bribetra.sdk.d.a.nativeerrors.MaxNativeAdsExceededError;
import com.bribetra.sdk.exception.recoverable.RecoverableException;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.resource.BitmapResourceRequest;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.resource.cache.BitmapCache;
import com.bribetra.sdk.resource.cache.ResourceCacheManager;
import com.bribetra.sdk.resource.download.Downloader;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.MainThreadPoster;
import com.bribetra.sdk.util.Stores;
import com.bribetra.sdk.util.check.DebugMenuCheck;
import com.bribetra.sdk.util.check.IntegrationCheck;
import com.bribetra.sdk.util.config.ConfigurationChangeDetector;
import com.bribetra.sdk.util.config.QueueManager;
import com.bribetra.sdk.util.format.AdDescriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

public class NativeAdManager implements NativeAdEventListenerManager.NativeAdEventListener, BitmapCache.Listener {

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * reference to a half-built manager.
     */
    private static volatile NativeAdManager instance;

    /**
     * Returns the instance of this class.
     */
    public static NativeAdManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // class lock, stops two racing threads from each creating a manager.
        if (NativeAdManager.instance == null) {
            synchronized (NativeAdManager.class) {
                if (NativeAdManager.instance == null) {
                    NativeAdManager.instance = new NativeAdManager();
                }
            }
        }
        return NativeAdManager.instance;
    }

    // Data
    private final Map<AdCallback, NativeAdBatch> batches = Collections.synchronizedMap(new HashMap<>());
    /**
     * Each canonical cached resource maps to the batches still waiting for it. The resource is
     * released when its set becomes empty. All access locks on this map itself.
     */
    final Map<CacheResource, Set<NativeAdBatch>> resourceOwners = new HashMap<>();
    /**
     * Maps each resource to the image views shown through setImageBitmap, held weakly so discarded
     * views can be collected and pruned. Guarded by locking on this map.
     */
    final Map<CacheResource, List<WeakReference<ImageView>>> imageViewsByResource = new HashMap<>();
    // Resource each image view is waiting for
    final Map<ImageView, CacheResource> imageViewResources = new WeakHashMap<>();
    // Managers
    private CacheResource.CachingListener resourceCallback = new ResourceCacheListener(this);
    /**
     * Singletons are captured once when the manager is built, and every batch shares them.
     */
    private ConfigManager configManager = ConfigManager.getInstance();
    private SessionManager sessionManager = SessionManager.getInstance();
    private NativeAdAssetManager assetManager = NativeAdAssetManager.getInstance();

    /**
     * Each post helper wraps the same arguments in a task and queues it on the main thread, so the
     * public method can return at once on a worker thread.
     */
    private void postLoad(Context context, AdRequest adRequest, boolean forceReload, AdCallback callback) {
        MainThreadPoster.post(new LoadAdTask(this, context, adRequest, forceReload, callback));
    }

    private void postLink(ViewGroup viewGroup, NativeAd nativeAd) {
        MainThreadPoster.post(new LinkTask(this, viewGroup, nativeAd));
    }

    private void postUnlink(ViewGroup viewGroup, NativeAd nativeAd) {
        MainThreadPoster.post(new UnlinkTask(this, viewGroup, nativeAd));
    }

    private void postSetImageBitmap(ImageView imageView, NativeAd.Image image) {
        MainThreadPoster.post(new ShowImageTask(this, imageView, image));
    }

    private void postDestroy(NativeAd nativeAd) {
        MainThreadPoster.post(new DestroyTask(this, nativeAd));
    }

    /**
     * Synchronized on the manager, so two loads with the same callback cannot both create a batch.
     * If the callback already has a batch, that batch is returned and the new context and
     * adRequest are ignored. A new batch gets its own WaterfallStrategy, NetworkSelector, AdLoader
     * and listener manager, while the other collaborators are shared singletons.
     */
    private synchronized NativeAdBatch getOrCreateBatch(Context context, AdRequest adRequest, AdCallback adCallback) {
        NativeAdBatch adBatch = batches.get(adCallback);
        if (adBatch == null) {

            QueueManager queueManager = QueueManager.getInstance();
            RequestTracker requestTracker = RequestTracker.getInstance();
            FormatStatistics formatStatistics = FormatStatistics.getInstance(AdFormat.NATIVE);
            WaterfallStrategy waterfallStrategy = new WaterfallStrategy();
            NetworkSelector networkSelector = new NetworkSelector(AdFormat.NATIVE, configManager);
            AdapterRegistry adapterRegistry = AdapterRegistry.getInstance();

            // The listener manager holds the app callback and points back to this manager, so
            // batch events come back to onAdCached and onLoadError here.
            NativeAdEventListenerManager nativeAdEventListener = new NativeAdEventListenerManager(adCallback, this);

            NetworkManager networkManager = NetworkManager.getInstance();
            Downloader downloader = Downloader.getInstance();
            TimeoutManager timeoutManager = TimeoutManager.getInstance();
            AdLoader adLoader = new AdLoader(AdFormat.NATIVE, configManager, networkSelector, networkManager, requestTracker, downloader);

            // The batch keeps the adRequest it was first created with, including its ad count.
            adBatch = new NativeAdBatch(context, configManager, queueManager, nativeAdEventListener, requestTracker, waterfallStrategy, adLoader, adapterRegistry, formatStatistics, networkManager, downloader, timeoutManager, adRequest);

            batches.put(adCallback, adBatch);
        }
        return adBatch;
    }

    /**
     * Loads native ads and reports them to the given callback.
     */
    public final void load(Context context, AdRequest adRequest, boolean forceReload, AdCallback callback) {
        // The do/while(true) always ends in a break on its first pass. It works as a one-pass
        // block, so every exit path reaches the shared error handling below the loop.
        BribeTraException bribetraException = null;

        do {

            try {

                // Runs before the thread check, so it runs on the calling thread and again when
                // the posted task runs this on the main thread.
                AppContext.init(context);

                // If it is not the main thread, let's post the call to the main thread:
                if (!Looper.getMainLooper().equals(Looper.myLooper())) {

                    // Off the main thread, nothing is validated here; the call is queued and this
                    // invocation ends with no error.
                    postLoad(context, adRequest, forceReload, callback);
                    break;

                }

                Logger.debug("BribeTra.Native.load()");
                IntegrationCheck.run();

                // Check state
                if (context == null) {
                    throw new MissingContextException("load()");
                }

                // At most 10 ads per request. For example, asking for 11 throws
                // MaxNativeAdsExceededError, which the catch below turns into a load error for the
                // callback.
                if (adRequest.getAdCount() > 10) {
                    throw new MaxNativeAdsExceededError();
                }

                // The session starts and the change detector initializes before
                // ConfigManager.init, so the change check below sees the configuration loaded with
                // forceReload.
                this.sessionManager.start(context);

                ConfigurationChangeDetector.init(context);

                ConfigManager.init(context, forceReload);

                // Configuration changed since last time for this device ?
                if (ConfigurationChangeDetector.hasChanged()) {
                    Logger.debug("Configuration changed.");

                    // When the configuration changed, the queue, config and stores are cleared
                    // before the batch loads. markHandled then stops the next load from clearing
                    // them again.
                    QueueManager.getInstance().clear();
                    ConfigManager.getInstance().clearConfig();
                    // Clear stores:
                    Stores.clearAll();
                    // Mark as treated:
                    ConfigurationChangeDetector.markHandled();

                }

                // A reused batch is started again here. The pruning afterwards drops views and
                // batches left over from earlier loads.
                NativeAdBatch batch = this.getOrCreateBatch(context, adRequest, callback);
                batch.startLoad();

                this.releaseUnusedResources();
                break;

            } catch (BribeTraException sdk) {

                // SDK exceptions pass through unchanged. Any other throwable is wrapped in
                // UnexpectedException and also sent to ErrorReporter.
                bribetraException = sdk;
                break;

            } catch (Throwable throwable) {

                bribetraException = new UnexpectedException(throwable);
                ErrorReporter.report("BribeTraNative.load", AdFormat.NATIVE, throwable);
                break;

            }
        } while (true);

        // On failure, the error is printed and reported to the callback through a fresh listener
        // manager. Then any batch registered for that callback is removed and its resource claims
        // are released.
        if (bribetraException != null) {

            printSdkError(bribetraException, new NativeAdEventListenerManager(callback, this));
            removeLoaderAndCancel(callback);

        }

    }

    /**
     * Returns with no effect for a null ad, an ad that is not a MediationNativeAd, or an ad that
     * is already destroyed. These checks run on the calling thread before the hop to the main
     * thread.
     */
    public final void unlinkFrom(ViewGroup viewGroup, NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }

        if (!(nativeAd instanceof MediationNativeAd)) {
            return;
        }

        try {
            MediationNativeAd mediationNativeAd = (MediationNativeAd) nativeAd;
            if (mediationNativeAd.destroyed) {
                return;
            }

            // If it is not the main thread, let's post the call to the main thread:
            if (!Looper.getMainLooper().equals(Looper.myLooper())) {
                postUnlink(viewGroup, nativeAd);
                return;
            }

            // Only unlink from the view group the ad is linked to
            if (viewGroup != null && mediationNativeAd.impressionTracker.container != viewGroup) {
                return;
            }

            mediationNativeAd.adapter.detachAd(nativeAd);
        } catch (Throwable throwable) {
            Logger.error("BribeTraNative.unlinkFrom", throwable);
            ErrorReporter.report("BribeTraNative.unlinkFrom", AdFormat.NATIVE, throwable);
        }
    }

    /**
     * Steps run in a fixed order: detach the ad, destroy the adapter if this was its last live ad,
     * mark the ad destroyed, then prune resources. The adapter check must run before the ad is
     * marked destroyed, because it skips this ad by identity.
     */
    public final void internalDestroy(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }

        if (!(nativeAd instanceof MediationNativeAd)) {
            return;
        }

        try {
            MediationNativeAd mediationNativeAd = (MediationNativeAd) nativeAd;
            if (mediationNativeAd.destroyed) {
                return;
            }

            // If it is not the main thread, let's post the call to the main thread:
            if (!Looper.getMainLooper().equals(Looper.myLooper())) {
                postDestroy(nativeAd);
                return;
            }

            // Detaching comes first, so the ad's views are unbound even when the adapter stays
            // alive for its other ads.
            mediationNativeAd.adapter.detachAd(nativeAd);

            // The adapter is destroyed once all of its other ads are destroyed
            if (areOtherAdsDestroyed(mediationNativeAd.adapter, mediationNativeAd)) {
                String description = AdDescriber.describe(mediationNativeAd.adapter);
                mediationNativeAd.adapter.destroy();
            }

            // After this, the destroyed flag makes later unlinkFrom and internalDestroy calls on
            // this ad return early.
            mediationNativeAd.destroy();
            this.releaseUnusedResources();
        } catch (Throwable throwable) {
            Logger.error("BribeTra.Native.internalDestroy", throwable);
            ErrorReporter.report("BribeTra.Native.internalDestroy", AdFormat.NATIVE, throwable);
        }
    }

    /**
     * Public entry that logs and then delegates to internalDestroy, which does its own thread hop
     * and error handling.
     */
    public final void dismiss(NativeAd nativeAd) {
        try {
            Logger.debug("BribeTra.Native.dismiss()");
            internalDestroy(nativeAd);
        } catch (Throwable throwable) {
            Logger.error("BribeTra.Native.dismiss", throwable);
            ErrorReporter.report("BribeTra.Native.dismiss", AdFormat.NATIVE, throwable);
        }
    }

    /**
     * Returns true when every ad of the adapter other than the given one is destroyed, comparing
     * by identity. The loop stops at the first live ad. For example, ads {A given, B destroyed, C
     * live} give false, and an adapter whose only ad is A gives true.
     */
    private static boolean areOtherAdsDestroyed(NativeAdAdapter adapter, MediationNativeAd nativeAd) {
        Iterator<MediationNativeAd> iterator = adapter.getNativeAds().iterator();
        boolean allDestroyed = true;
        while (allDestroyed && iterator.hasNext()) {
            MediationNativeAd otherAd = iterator.next();
            if (otherAd != nativeAd) {
                allDestroyed &= otherAd.destroyed;
            }
        }
        return allDestroyed;
    }

    /**
     * This method updates resource ownership maps to release unused resources
     * and cleanup useless map entries.
     */
    final void releaseUnusedResources() {

        // Two passes, each under its own map lock and never both at once. The first drops
        // collected views and releases any resource whose view list became empty. The second drops
        // batches whose listener no longer has a callback and releases any resource left with no
        // batch.
        ResourceCacheManager resourceCache = ResourceCacheManager.getInstance();

        // Checking pending images views for dead objects
        synchronized (imageViewsByResource) {
            Iterator<Entry<CacheResource, List<WeakReference<ImageView>>>> entries = imageViewsByResource.entrySet().iterator();
            while (entries.hasNext()) {
                Entry<CacheResource, List<WeakReference<ImageView>>> entry = entries.next();
                List<WeakReference<ImageView>> viewReferences = entry.getValue();
                Iterator<WeakReference<ImageView>> viewsReferencesIterator = viewReferences.iterator();
                while (viewsReferencesIterator.hasNext()) {
                    WeakReference<ImageView> viewReference = viewsReferencesIterator.next();
                    // A null referent means the ImageView was garbage collected, so it can no
                    // longer display the resource.
                    if (viewReference.get() == null) {
                        viewsReferencesIterator.remove();
                    }
                }
                // If it is not empty, it is being displayed, else let's remove it
                if (viewReferences.isEmpty()) {
                    resourceCache.release(entry.getKey());
                    entries.remove();
                }
            }
        }

        synchronized (resourceOwners) {
            Iterator<Entry<CacheResource, Set<NativeAdBatch>>> entries = resourceOwners.entrySet().iterator();

            while (entries.hasNext()) {
                Entry<CacheResource, Set<NativeAdBatch>> entry = entries.next();
                Set<NativeAdBatch> adBatchSet = entry.getValue();
                Iterator<NativeAdBatch> adBatchIterator = adBatchSet.iterator();
                while (adBatchIterator.hasNext()) {
                    NativeAdBatch nextAdBatch = adBatchIterator.next();
                    // A batch with no callback has been delivered or cancelled, so it no longer
                    // holds its resources.
                    if (!nextAdBatch.cacheListener.hasCallback()) {
                        adBatchIterator.remove();
                    }
                }
                if (adBatchSet.isEmpty()) {
                    resourceCache.release(entry.getKey());
                    entries.remove();
                }
            }
        }
    }

    /**
     * Static entry point that lets other classes in the package trigger delivery of a batch whose
     * resources are ready.
     */
    static void notifyLoaded(NativeAdManager manager, NativeAdBatch nativeAdBatch) {
        manager.notifyNativeAdLoaded(nativeAdBatch);
    }

    private void notifyNativeAdLoaded(NativeAdBatch nativeAdBatch) {
        // The cast relies on every batch being built with a NativeAdEventListenerManager, as
        // getOrCreateBatch does.
        NativeAdEventListenerManager listenerManager = (NativeAdEventListenerManager) nativeAdBatch.cacheListener;
        BribeTraException exception = null;

        do {
            try {
                NativeAdBatch removedBatch;
                synchronized (batches) {
                    // The batch is removed before delivery, so later onAdCached calls for this
                    // callback find nothing, and a new load with the same callback builds a new
                    // batch.
                    removedBatch = batches.remove(listenerManager.callback);
                }

                List<MediationNativeAd> nativeAds = removedBatch.getNativeAds(true);

                // With an empty list, nothing is posted and no error is raised, so the callback is
                // not called.
                if (!nativeAds.isEmpty()) {
                    // The copy widens List<MediationNativeAd> to the List<NativeAd> the callback
                    // expects, and the callback holds it apart from the batch's list.
                    final List<NativeAd> ads = new ArrayList<>(nativeAds);

                    // The ListCallback is posted to the main thread, so the app receives the ads
                    // there no matter which thread finished caching.
                    MainThreadPoster.post(listenerManager.callback, new ListCallback(listenerManager, ads));

                }

                break;
            } catch (BribeTraException sdk) {
                exception = sdk;
                break;
            } catch (Throwable throwable) {
                exception = new UnexpectedException(throwable);
                ErrorReporter.report("BribeTraNative.notifyNativeAdLoaded", AdFormat.NATIVE, throwable);
                break;
            }

        } while (true);

        // Failures are reported through the same listener manager, but the batch is not looked up
        // again.
        if (exception != null) {
            printSdkError(exception, listenerManager);
        }

    }

    /**
     * Returns true when the image was not yet cached and the batch now waits for it. When it is
     * already cached, returns false and copies the width and height from the resource request if
     * the image lacks either one. The cast assumes ads built by the mediation layer always use
     * ImageAsset for images.
     */
    private boolean preloadImage(NativeAd.Image image, NativeAdBatch nativeAdBatch) {
        BitmapResourceRequest resourceRequest = this.assetManager.createImageResource(image);
        resourceRequest.listener = this.resourceCallback;

        if (!this.registerResource(resourceRequest, nativeAdBatch)) {

            // Take the size from the resource when the image does not know it.
            MediationNativeAd.ImageAsset imageAsset = (MediationNativeAd.ImageAsset) image;
            if (image.getWidth() == null || image.getHeight() == null) {
                imageAsset.width = resourceRequest.width;
                imageAsset.height = resourceRequest.height;
            }
            return false;

        }
        return true;
    }

    /**
     * Only uncached resources are registered. The cache's canonical object is used as the key, so
     * the same image requested by two batches shares one entry, and the set ignores the same batch
     * twice. A true result means the batch has to wait for this resource.
     */
    private boolean registerResource(CacheResource cacheResource, NativeAdBatch nativeAdBatch) {
        ResourceCacheManager resourceCache = ResourceCacheManager.getInstance();

        if (!resourceCache.isCached(cacheResource)) {

            synchronized (resourceOwners) {

                // This will get canonical object with its state.
                CacheResource canonicalResource = resourceCache.get(cacheResource);

                Set<NativeAdBatch> setAdBatches = resourceOwners.get(canonicalResource);
                if (setAdBatches == null) {
                    setAdBatches = new HashSet<>();
                    resourceOwners.put(canonicalResource, setAdBatches);
                }
                setAdBatches.add(nativeAdBatch);
                return true;

            }

        }

        return false;
    }

    /**
     * Argument errors are thrown as IllegalStateException straight to the caller, unlike the later
     * errors in link, which are swallowed. Checks run on the calling thread, so misuse fails at
     * once even off the main thread.
     */
    private static void checkLinkArguments(ViewGroup viewGroup, NativeAd nativeAd) {
        try {
            if (viewGroup == null) {
                throw new IllegalStateException("viewGroup must not be null");
            }
            if (nativeAd == null) {
                throw new IllegalStateException("nativeAd must not be null");
            }
            if (!(nativeAd instanceof MediationNativeAd)) {
                throw new IllegalStateException("invalid nativeAd");
            }
            ((MediationNativeAd) nativeAd).checkNotDestroyed();
        } catch (RuntimeException e) {
            Logger.debug("BribeTra.Native.link()");
            throw e;
        }
    }

    /**
     * Arguments are checked before the thread hop, so the posted task gets an ad that was valid
     * when link was called.
     */
    public final void link(ViewGroup viewGroup, NativeAd nativeAd) {
        checkLinkArguments(viewGroup, nativeAd);

        try {
            do {
                if (false) {
                    throw (RecoverableException) null;
                }

                // If it is not the main thread, let's post the call to the main thread:
                if (!Looper.getMainLooper().equals(Looper.myLooper())) {

                    this.postLink(viewGroup, nativeAd);
                    break;

                }

                Logger.debug("BribeTra.Native.link()");

                // Linking !

                ((MediationNativeAd) nativeAd).adapter.bindView(nativeAd, viewGroup);

                // The debug button is added after bindView, so it sits on top of the views the
                // adapter placed in the group.
                this.addDebugMenuButton(viewGroup, nativeAd);
                this.releaseUnusedResources();

                break;
            } while (true);
        } catch (InvalidArgumentError sdk) {
            // InvalidArgumentError is rethrown to the app, RecoverableException handles itself,
            // and any other throwable is logged, reported and swallowed.
            throw sdk;
        } catch (RecoverableException rec) {
            rec.handle();
        } catch (Throwable throwable) {
            Logger.error("BribeTra.Native.link", throwable);
            ErrorReporter.report("BribeTraNative.link", AdFormat.NATIVE, throwable);
        }
    }

    /**
     * Prints first, then notifies the listener if one is given. Any failure here is only logged,
     * so error handling never throws back into its caller.
     */
    private static void printSdkError(BribeTraException sdkError, NativeAdEventListenerManager listenerManager) {
        try {

            sdkError.print();

            if (listenerManager != null) {
                listenerManager.notifyLoadError(sdkError);
            }

        } catch (Throwable throwable) {

            Logger.error("BribeTraNative.printSdkError", throwable);
            ErrorReporter.report("BribeTraNative.printSdkError", throwable);

        }
    }

    /**
     * Runs only when the debug menu check passes for the current config. It adds a white settings
     * icon, with layout rules for the top-right corner, that opens ad details through
     * AdClickListener. Any exception is dropped, so the button can never break linking.
     */
    private void addDebugMenuButton(ViewGroup viewGroup, NativeAd nativeAd) {
        if (DebugMenuCheck.isEnabled(configManager)) {
            try {
                Context context = AppContext.get();

                // Settings icon in the top right corner of the ad view
                ImageView customAssociatedView = new ImageView(context);

                RelativeLayout.LayoutParams associatedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                customAssociatedView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                associatedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                associatedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                customAssociatedView.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_preferences));
                customAssociatedView.setOnClickListener(new AdClickListener(this, nativeAd));

                // Add it to ViewGroup, in place of the one that an earlier link added
                viewGroup.removeView(viewGroup.findViewWithTag(AdClickListener.class));
                // Tagging with the class object lets the next link of the same group find this
                // button and remove it first, so a group keeps at most one.
                customAssociatedView.setTag(AdClickListener.class);
                viewGroup.addView(customAssociatedView, associatedLayoutParams);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Off the main thread the call is re-posted. A null view is ignored, and a null or foreign
     * image clears the view. An asset with the cached flag gets a transparent placeholder and no
     * loading. Otherwise the view is cleared and recorded weakly against the canonical resource.
     */
    public final void setImageBitmap(ImageView imageView, NativeAd.Image image) {

        try {

            // If it is not the main thread, let's post the call to the main thread:
            if (!Looper.getMainLooper().equals(Looper.myLooper())) {

                this.postSetImageBitmap(imageView, image);
                return;

            }

            Logger.debug("BribeTra.Native.setImageBitmap()");

            // handle image

            if (imageView == null) {
                return;
            }

            if (image == null || !(image instanceof MediationNativeAd.ImageAsset)) {

                // Remove previously attached image, if any
                imageView.setImageBitmap(null);
                return;

            }

            // Show a transparent placeholder of the image's size.
            if (((MediationNativeAd.ImageAsset) image).cached) {

                // Returns before any resource is recorded, so this view is never added to
                // imageViewsByResource.
                setPlaceholderBitmap(imageView, image);
                return;

            }

            // Init appContext
            AppContext.init(imageView.getContext());

            // Remove previously attached image, if any
            imageView.setImageBitmap(null);

            // Keep a weak reference to the ImageView until its resource is loaded
            synchronized (imageViewsByResource) {
                // The canonical object is the key, so every view showing the same image shares one
                // list, and the key matches the one in resourceOwners.
                CacheResource cacheResource = this.assetManager.createImageResource(image);
                cacheResource.listener = this.resourceCallback;

                // This will get canonical object with its state.
                CacheResource canonicalResource = ResourceCacheManager.getInstance().get(cacheResource);

                List<WeakReference<ImageView>> pendingImageViews = imageViewsByResource.get(canonicalResource);
                if (pendingImageViews == null) {
                    pendingImageViews = new ArrayList<>();
                    imageViewsByResource.put(canonicalResource, pendingImageViews);
                }

                // A weak reference does not keep the view alive. Once it is collected,
                // releaseUnusedResources removes it and releases the resource when its list is
                // empty.
                pendingImageViews.add(new WeakReference<>(imageView));
            }

            // Pruning runs on each call, so views collected since the last call are cleared out
            // now.
            this.releaseUnusedResources();

        } catch (Throwable throwable) {

            Logger.error("BribeTra.Native.setImageBitmap", throwable);
            ErrorReporter.report("BribeTra.Native.setImageBitmap", AdFormat.NATIVE, throwable);

        }
    }

    /**
     * Uses a size of 1 for any unknown dimension. For example, width 320 and height null give a
     * 320x1 bitmap. ALPHA_8 stores only alpha, and drawing TRANSPARENT leaves every pixel clear.
     * Bitmap.createBitmap throws for sizes of zero or less, and setImageBitmap catches and reports
     * that.
     */
    private static void setPlaceholderBitmap(ImageView imageView, NativeAd.Image image) {

        // handle image dimension

        int bitmapWidth = 1;
        int bitmapHeight = 1;

        // set width
        if (image.getWidth() != null) {
            bitmapWidth = image.getWidth();
        }

        // set height
        if (image.getHeight() != null) {
            bitmapHeight = image.getHeight();
        }

        Bitmap placeholderBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(placeholderBitmap);

        // set a transparent
        canvas.drawColor(Color.TRANSPARENT);

        // set placeholderBitmap to imageView
        imageView.setImageBitmap(placeholderBitmap);

    }


    /**
     * Events management
     */
    @Override
    public final void onAdCached(AdCallback nativeAdCallback) {
        // Returns at once for a null callback, and the loop ends with no error when the callback
        // has no batch, as after delivery or cancellation.
        if (nativeAdCallback == null) {
            return;
        }

        BribeTraException exception = null;

        do {

            try {
                NativeAdBatch nativeAdBatch = this.batches.get(nativeAdCallback);
                if (nativeAdBatch == null) {
                    break;
                }

                // Set to true as soon as any single resource still has to download, through |=, so
                // one pending resource is enough to delay delivery.
                boolean atLeastOneResourceExist = false;

                // Preloading happens only when every asset type is enabled. If any type is off, no
                // resource is registered and the batch is delivered right away.
                boolean allAssetTypesEnabled = true;
                for (NativeAdAssetManager.NativeAdAssetType nativeAdAssetType : NativeAdAssetManager.NativeAdAssetType.all()) {
                    if (!this.assetManager.isEnabled(nativeAdAssetType)) {
                        allAssetTypesEnabled = false;
                        break;
                    }
                }

                if (allAssetTypesEnabled) {

                    // The loop works on the batch's current ads, and each ad's icon, cover, video
                    // and AdChoices icon are checked on their own.
                    for (MediationNativeAd nativeAd : nativeAdBatch.getNativeAds(false)) {

                        if (nativeAd.getIcon() != null) {
                            if (this.assetManager.isEnabled(NativeAdAssetManager.NativeAdAssetType.ICON)) {
                                atLeastOneResourceExist |= this.preloadImage(nativeAd.getIcon(), nativeAdBatch);
                            }
                        }

                        if (nativeAd.getCoverImage() != null) {
                            if (this.assetManager.isEnabled(NativeAdAssetManager.NativeAdAssetType.COVER_IMAGE)) {
                                atLeastOneResourceExist |= this.preloadImage(nativeAd.getCoverImage(), nativeAdBatch);
                            }
                        }

                        if (nativeAd.getInfo() != null) {
                            if (this.assetManager.isEnabled(NativeAdAssetManager.NativeAdAssetType.COVER_VIDEO)) {
                                MediationNativeAd.AdInfo video = nativeAd.getInfo();

                                // Video resources go through registerResource directly, so they
                                // never copy dimensions the way images do.
                                CacheResource cacheResource = this.assetManager.createVideoResource(video);
                                cacheResource.listener = this.resourceCallback;

                                atLeastOneResourceExist |= this.registerResource(cacheResource, nativeAdBatch);
                            }
                        }

                        if (nativeAd.adChoices != null && nativeAd.adChoices.isValid()) {
                            MediationNativeAd.AdChoices adChoices = nativeAd.adChoices;

                            // The AdChoices icon is built from its URL with its own priority and
                            // the asset manager's cache settings. It is registered only when
                            // isValid passes.
                            CacheResource cacheResource = new CacheResource(adChoices.url);
                            cacheResource.priority = NativeAdAssetManager.getPriority(NativeAdAssetManager.NativeAdAssetType.AD_CHOICES_ICON);
                            this.assetManager.applyCacheSettings(cacheResource);
                            cacheResource.listener = this.resourceCallback;

                            atLeastOneResourceExist |= this.registerResource(cacheResource, nativeAdBatch);
                        }
                    }

                }

                // Nothing to preload: the ads can be delivered right away
                if (!atLeastOneResourceExist) {

                    // Delivers now because nothing is downloading. Otherwise delivery waits until
                    // notifyLoaded is called for this batch.
                    this.notifyNativeAdLoaded(nativeAdBatch);

                }

                exception = null;

                break;
            } catch (BribeTraException sdk) {

                exception = sdk;
                break;

            } catch (Throwable throwable) {

                exception = new UnexpectedException(throwable);
                ErrorReporter.report("BribeTraNative.onNativeAdLoadedListener", AdFormat.NATIVE, throwable);
                break;
            }

        } while (true);

        // On failure, the batch is removed and its resources released before the error reaches the
        // callback.
        if (exception != null) {

            this.removeLoaderAndCancel(nativeAdCallback);
            printSdkError(exception, new NativeAdEventListenerManager(nativeAdCallback, this));
        }

    }

    /**
     * Does nothing for a null callback or one with no batch. Otherwise the batch is removed under
     * the batches lock, takeCallback is called on its listener, and its resource claims are
     * dropped.
     */
    private void removeLoaderAndCancel(AdCallback nativeAdCallback) {
        if (nativeAdCallback == null) {
            return;
        }

        try {

            NativeAdBatch nativeAdBatch = null;

            synchronized (this.batches) {

                nativeAdBatch = batches.remove(nativeAdCallback);

            }

            if (nativeAdBatch != null) {

                ((NativeAdEventListenerManager) nativeAdBatch.cacheListener).takeCallback();
                this.releaseBatchResources(nativeAdBatch);

            }

        } catch (Throwable throwable) {
            Logger.error("BribeTraNative.removeEventListenerAndCancelAllResources", throwable);
            ErrorReporter.report("BribeTraNative.removeEventListenerAndCancelAllResources", AdFormat.NATIVE, throwable);
        }
    }

    /**
     * Removes the batch from every owner set, and releases a resource only when that removal
     * empties its set. For example, R1 owned by {A, B} and R2 by {A}: releasing A leaves R1 with
     * {B} and releases and removes R2.
     */
    private void releaseBatchResources(NativeAdBatch nativeAdBatch) {
        ResourceCacheManager resourceCache = ResourceCacheManager.getInstance();

        synchronized (resourceOwners) {
            Iterator<Entry<CacheResource, Set<NativeAdBatch>>> entries = resourceOwners.entrySet().iterator();

            while (entries.hasNext()) {
                Entry<CacheResource, Set<NativeAdBatch>> entry = entries.next();
                if (entry.getValue() != null) {
                    if (entry.getValue().remove(nativeAdBatch)) {
                        if (entry.getValue().isEmpty()) {
                            resourceCache.release(entry.getKey());
                            entries.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * The batch is cancelled first, then the error goes to the callback through a fresh listener
     * manager.
     */
    @Override
    public final void onLoadError(AdCallback callback, BribeTraException bribeTraException) {
        this.removeLoaderAndCancel(callback);
        printSdkError(bribeTraException, new NativeAdEventListenerManager(callback, this));
    }

    /**
     * Sets the bitmap on every watched view whose resource equals res, then drops each entry, so a
     * view gets one bitmap per watch. A failure on one view is caught inside the loop, so the
     * other views still get the bitmap.
     */
    @Override
    public final void onLoaded(CacheResource res, Bitmap bmp) {
        try {

            synchronized (imageViewResources) {
                Iterator<Entry<ImageView, CacheResource>> entries = imageViewResources.entrySet().iterator();
                while (entries.hasNext()) {
                    Entry<ImageView, CacheResource> entry = entries.next();
                    if (entry.getValue().equals(res)) {
                        ImageView imageView = entry.getKey();
                        try {
                            imageView.setImageBitmap(bmp);
                        } catch (Throwable throwable) {
                            Logger.error("BribeTraNative.setImageBitmap", throwable);
                            ErrorReporter.report("BribeTraNative.setImageBitmap", AdFormat.NATIVE, throwable);
                        }
                        entries.remove();
                    }
                }
            }


        } catch (Throwable throwable) {

            Logger.error("BribeTraNative.onResourceLoaded", throwable);
            ErrorReporter.report("BribeTraNative.onResourceLoaded", AdFormat.NATIVE, throwable);

        }
    }

    /**
     * Only logs and reports. Views waiting for the failed resource keep their imageViewResources
     * entries and their current image.
     */
    @Override
    public final void onFailed(Throwable throwable) {

        Logger.error("BribeTraNative.onResourceLoadFailed", throwable);
        ErrorReporter.report("BribeTraNative.onResourceLoadFailed", AdFormat.NATIVE, throwable);

    }

    /**
     * Each view waits for one resource at a time, so watching a new one replaces the previous one.
     * Locks are always taken as imageViewResources first and bitmapLoader.pendingListeners second; other
     * code must keep this order to avoid deadlock.
     */
    static void watchImageView(NativeAdManager manager, ImageView imageView, CacheResource cacheResource) {
        synchronized (manager.imageViewResources) {
            BitmapCache bitmapLoader = BitmapCache.getInstance();
            // remove returns the resource this view waited for before, if any, so a view moved to
            // a new image stops waiting for the old one.
            CacheResource previousResource = manager.imageViewResources.remove(imageView);

            // Stop listening for the previous resource once no image view waits for it anymore
            if (previousResource != null && !manager.imageViewResources.containsValue(previousResource)) {
                synchronized (bitmapLoader.pendingListeners) {
                    Set<BitmapCache.Listener> listeners = bitmapLoader.pendingListeners.get(previousResource);
                    if (listeners != null) {
                        listeners.remove(manager);
                        if (listeners.isEmpty()) {
                            bitmapLoader.pendingListeners.remove(previousResource);
                        }
                    }
                }
            }

            // The first listener of a resource starts its loading
            synchronized (bitmapLoader.pendingListeners) {
                // Only the first watcher of a resource creates its listener set and submits a
                // LoadTask, so each resource loads once while later watchers join the set.
                Set<BitmapCache.Listener> listeners = bitmapLoader.pendingListeners.get(cacheResource);
                if (listeners == null) {
                    listeners = new HashSet<>();
                    bitmapLoader.pendingListeners.put(cacheResource, listeners);
                    bitmapLoader.executor.submit(bitmapLoader.new LoadTask(cacheResource));
                }
                listeners.add(manager);
            }

            // The mapping is stored last, so onLoaded and the next watch see this view only once
            // its listener is in place.
            manager.imageViewResources.put(imageView, cacheResource);
        }
    }

}

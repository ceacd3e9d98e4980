/*
 * Public facade of the SDK. Native forwards linking and destroying of native ads to
 * NativeAdManager. Rewarded drives one rewarded adapter through load, show and close using static
 * state. UserConsent reports that no consent manager is present. Rewarded keeps the adapter that
 * is loading or ready in controller and the one on screen in shown, and its RewardedEvents
 * listener clears them when the adapter reports a failure or a close. Errors in the public calls
 * are logged and reported, not thrown to the app.
 */
package com.bribetra.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.bribetra.sdk.core.ad.adapter.AdapterRegistry;
import com.bribetra.sdk.d.a.consenterrors.NoCmpFoundError;
import com.bribetra.sdk.mediation.AdController;
import com.bribetra.sdk.mediation.AdError;
import com.bribetra.sdk.mediation.MediationAdapter;
import com.bribetra.sdk.mediation.adapter.RewardedAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdUnit;
import com.bribetra.sdk.model.ad.NetworkOption;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.util.AppContext;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Public entry point of the SDK.
 */
public final class BribeTra {

    private BribeTra() {
    }

    /**
     * Native ads, over NativeAdManager.
     */
    public static final class Native {

        public static void link(ViewGroup viewGroup, NativeAd nativeAd) {
            NativeAdManager.getInstance().link(viewGroup, nativeAd);
        }

        /**
         * A null ad is ignored.
         */
        public static void destroy(NativeAd nativeAd) {
            NativeAdManager.getInstance().dismiss(nativeAd);
        }
    }

    /**
     * Rewarded videos: load(Activity) loads, isReady(Activity) tells whether one is ready,
     * show(Activity) shows it and setListener(listener) sets who hears of the reward. One video is
     * held at a time.
     */
    public static final class Rewarded {

        /**
         * The adapter that is loading or holds a ready video; null means a new load may start.
         * load sets it, while show and a failed load clear it.
         */
        static RewardedAdapter controller = null;
        /**
         * The adapter whose video is on screen. It is kept so onAdClosed can destroy it after
         * controller has been cleared.
         */
        static RewardedAdapter shown = null;
        /**
         * Read by onRewarded; while it is null, rewards are not passed to the app.
         */
        static BribeTraRewardedEventListener listener = null;
        /**
         * One listener shared by every rewarded adapter this class creates.
         */
        private static final RewardedEvents events = new RewardedEvents();

        /**
         * Does nothing while a video is loading or ready. The first network of the rewarded ad
         * unit whose adapter is present loads it.
         */
        public static void load(Activity activity) {
            try {
                // Runs on every call, before the early return, so the app context is set even
                // while a video is already loading.
                AppContext.init(activity);
                if (controller != null) {
                    return;
                }
                // The config is initialised before it is read. Without a config or a REWARDED ad
                // unit, nothing loads and controller stays null.
                ConfigManager.init(activity, false);
                CacheLimits config = ConfigManager.getInstance().getConfig(false, false);
                AdUnit adUnit = config == null ? null : config.getAdUnit(AdFormat.REWARDED);
                if (adUnit == null) {
                    Logger.warning("No rewarded ad unit configured.");
                    return;
                }
                // Networks are tried in config order, skipping those whose adapter is missing or
                // has no rewarded support. The first remaining one is used alone, with no fallback
                // if its load later fails.
                for (NetworkOption network : adUnit.networks) {
                    MediationAdapter adapter = AdapterRegistry.getInstance().get(activity, network);
                    if (adapter == null || !adapter.isRewardedSupported()) {
                        continue;
                    }
                    RewardedAdapter rewarded = adapter.createRewardedAdapter(activity);
                    // controller is set before the adapter starts. A failure event fired during
                    // loadAd then finds it in controller and clears it, and a second load call in
                    // the meantime returns early.
                    controller = rewarded;
                    // The callback is attached before loadAd so the load's events reach
                    // RewardedEvents.
                    rewarded.setCallback(events);
                    rewarded.attachActivity(activity);
                    rewarded.initialize();
                    // params is parsed as JSON here; a parse error lands in the catch below.
                    rewarded.configure(new JSONObject(network.params));
                    rewarded.loadAd();
                    return;
                }
                Logger.warning("No network available for rewarded ads.");
            } catch (Throwable t) {
                // Clearing controller after any error lets the next load(Activity) start over
                // instead of always returning early.
                controller = null;
                Logger.error("BribeTra.Rewarded.load", t);
                ErrorReporter.report("BribeTra.Rewarded.load", AdFormat.REWARDED, t);
            }
        }

        public static boolean isReady(Activity activity) {
            // The static field is read once, so the null check and isReady() use the same adapter
            // even if another call changes controller meanwhile.
            RewardedAdapter rewarded = controller;
            return rewarded != null && rewarded.isReady();
        }

        /**
         * Shows the ready video; without one nothing happens. Once shown, the next
         * load(Activity) loads another one.
         */
        public static void show(Activity activity) {
            try {
                RewardedAdapter rewarded = controller;
                if (rewarded == null || !rewarded.isReady()) {
                    return;
                }
                // The adapter moves from controller to shown before showAd. A load(Activity)
                // during playback can then prepare the next video, while onAdClosed still finds
                // this one to destroy.
                controller = null;
                shown = rewarded;
                // The showing activity is attached here, since it may differ from the one that
                // loaded the video.
                rewarded.attachActivity(activity);
                rewarded.showAd();
            } catch (Throwable t) {
                Logger.error("BribeTra.Rewarded.show", t);
                ErrorReporter.report("BribeTra.Rewarded.show", AdFormat.REWARDED, t);
            }
        }

        public static void setListener(BribeTraRewardedEventListener rewardedListener) {
            listener = rewardedListener;
        }

        /**
         * Hears the rewarded controller's events through its AdEventDispatcher.
         */
        static final class RewardedEvents implements com.bribetra.sdk.mediation.adapter.RewardedEventListener {

            // Video loaded.
            @Override
            public void onAdLoaded(RewardedAdapter adapter) {
                Logger.debug("BribeTra.Rewarded: video ready.");
            }

            // Video failed to load or to show: the next load(Activity) loads another one.
            @Override
            public void onAdFailed(RewardedAdapter adapter, AdError error) {
                Logger.warning("BribeTra.Rewarded: %s (%s)", error.getMessage(), error.reason.label);
                // Only the adapter still held in controller is cleared, so a failure from an older
                // adapter does not drop a newer load. The failing adapter is destroyed in either
                // case.
                if (controller == adapter) {
                    controller = null;
                }
                adapter.destroy();
            }

            // Reward earned.
            @Override
            public void onRewarded() {
                // The listener is copied once, so a setListener(null) between the check and the
                // call cannot cause a null dereference.
                BribeTraRewardedEventListener rewardedListener = listener;
                if (rewardedListener != null) {
                    rewardedListener.onRewarded();
                }
            }

            // Shown video closed.
            @Override
            public void onAdClosed() {
                RewardedAdapter rewarded = shown;
                // shown is cleared before destroy, so a second close event finds nothing and does
                // nothing.
                shown = null;
                if (rewarded != null) {
                    rewarded.destroy();
                }
            }

            // Video shown.
            @Override
            public void onAdShown(AdController adapter) {
                Logger.debug("BribeTra.Rewarded: video shown.");
            }
        }
    }

    /**
     * Asks the user for consent through a consent manager provider.
     */
    public static final class UserConsent {

        /**
         * No consent manager provider is bundled with this app, so this reports NoCmpFoundError and
         * returns; the app goes on without a consent string.
         */
        public static void request(Activity activity) {
            try {
                // The app context is set before the missing-provider error is printed.
                AppContext.init(activity);
                new NoCmpFoundError().print();
            } catch (Throwable t) {
                Logger.error("BribeTra.UserConsent", t);
                ErrorReporter.report("BribeTra.UserConsent", t);
            }
        }
    }
}

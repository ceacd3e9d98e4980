/*
 * Exercises the native ad path under Robolectric: ads loaded through NativeAdManager arrive in a
 * recording AdCallback, and one of them is bound to an inflated row whose impression and click
 * reports are then counted in SdkBackend. Impressions must wait until the window is made visible,
 * and must then be reported once. Other tests check that a no-fill reaches a pooled slot's
 * listener without stopping later loads, and that a loaded ad a waiting slot cannot use is
 * destroyed. A last test checks that ad views ignore an early click and lay their children out
 * inside their own bounds. Report counts are always compared against a baseline taken just before
 * the action, so reports left by earlier tests do not affect them.
 */
package com.bribetra.sdk.notification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdMediaView;
import com.bribetra.sdk.backend.SdkBackend;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.PooledNativeAd;
import com.bribetra.sdk.nativead.view.NativeAdImageView;
import com.bribetra.sdk.nativead.view.NativeAdVideoMediaView;
import com.bribetra.sdk.model.view.AdViewParams;
import com.bribetra.sdk.model.view.ImageParams;
import com.bribetra.sdk.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import us.garnera.gamebooster.ram.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native ads through NativeAdManager, NativeAdBatch and the network adapter: loading, impressions
 * and clicks back to the caller's AdCallback, and the pool loading again after a no-fill.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTrackingTest {

    /**
     * Keeps everything the manager hands back: all loaded ads, clicked ads in arrival order, and
     * the last load error, which stays null until one arrives.
     */
    static class Recorder extends AdCallback {
        final List<NativeAd> loaded = new ArrayList<>();
        final List<NativeAd> clicked = new ArrayList<>();
        String error = null;

        @Override public void onAdsLoaded(List<NativeAd> ads) { loaded.addAll(ads); }
        @Override public void onLoadError(String reason) { error = reason; }
        @Override public void onAdClicked(NativeAd ad) { clicked.add(ad); }
    }

    /**
     * Records only whether a pooled slot loaded and its last error string; destruction is
     * deliberately ignored.
     */
    static class SlotListener implements PooledNativeAd.EventListener {
        String error = null;
        boolean loaded = false;

        @Override public void onAdLoaded(PooledNativeAd ad) { loaded = true; }
        @Override public void onAdLoadError(PooledNativeAd ad, String e) { error = e; }
        @Override public void onAdDestroyed(PooledNativeAd ad) { }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so content views attached
        // later belong to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Left by earlier tests: a pool mid-load, a tracker whose next poll left with their looper.
        for (Class<?> type : new Class<?>[]{NativeAdLoadingPool.class, NativeAdImpressionTrackingManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Nulling the static instance makes the next getInstance() build a new object;
            // setAccessible lets the test write the field whatever its declared access.
            instance.set(null, null);
        }
    }

    /**
     * Counts the backend reports whose text starts with kind plus a space, so "events/click"
     * matches "events/click …" but not "events/clicks …".
     */
    private static int received(String kind) {
        int count = 0;
        for (String report : SdkBackend.received()) {
            if (report.startsWith(kind + " ")) count++;
        }
        return count;
    }

    @Test
    public void loadedAdCountsOneImpressionWhenVisibleAndItsClickReachesTheCallback() throws Exception {
        Recorder callback = new Recorder();
        // Two ads with media allowed; after one idle of the main looper both must have come
        // through onAdsLoaded.
        NativeAdManager.getInstance().load(activity, new AdRequest.Builder().allowMedia().setAdCount(2).build(), false, callback);
        ShadowLooper.idleMainLooper();
        assertEquals(2, callback.loaded.size());
        NativeAd ad = callback.loaded.get(0);

        // The app's ad row, filled and linked as a low-level integration does.
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.nativeadlayout, null);
        // The row must be in the activity's window, or the visibility dispatched below would never
        // reach it.
        activity.setContentView(row);
        TextView cta = row.findViewById(R.id.ad_cta);
        cta.setText(ad.getCallToAction());
        ((NativeAdMediaView) row.findViewById(R.id.native_ad_media)).setNativeAd(ad);
        // Linking hooks the row into impression tracking and sends clicks on its views back to the
        // callback, both checked below.
        BribeTra.Native.link(row, ad);

        int impressions = received("impressions");
        int events = received("events/impression");
        // Two seconds while the app window is not yet visible must add no impression report.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(impressions, received("impressions"));
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        // The view root's dispatchAppVisibility is reached by reflection to mark the window
        // visible, the condition the tracker waits for.
        Method visible = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
        visible.setAccessible(true);
        visible.invoke(root, true);
        // Two separate idles of two seconds let posted visibility checks run, then run whatever
        // they schedule in turn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After four visible seconds there is exactly one more impression report and one
        // impression event: each shown ad is counted once.
        assertEquals(impressions + 1, received("impressions"));
        assertEquals(events + 1, received("events/impression"));

        int clicks = received("events/click");
        // A click on the call-to-action text must deliver the very same ad object to onAdClicked
        // and add one click event.
        cta.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(ad), callback.clicked);
        assertEquals(clicks + 1, received("events/click"));
    }

    @Test
    public void noFillReachesTheWaitingSlotAndThePoolLoadsAgain() {
        NativeAdLoadingPool pool = NativeAdLoadingPool.getInstance(activity);
        // Without media the network refuses the request: no fill.
        PooledNativeAd refused = pool.get(new AdRequest.Builder().setAdCount(1).build()).get(0);
        SlotListener refusedListener = new SlotListener();
        refused.addEventListener(refusedListener);
        ShadowLooper.idleMainLooper();
        // The refusal comes through the slot listener as the string "NO_FILL", not as an
        // exception.
        assertEquals("NO_FILL", refusedListener.error);

        // The same pool instance still serves the next request, so a no-fill has not stopped it
        // from loading.
        PooledNativeAd served = pool.get(new AdRequest.Builder().allowMedia().setAdCount(1).build()).get(0);
        SlotListener servedListener = new SlotListener();
        served.addEventListener(servedListener);
        ShadowLooper.idleMainLooper();
        assertTrue(servedListener.loaded);
        assertNotNull(served.getAd().getTitle());
    }

    @Test
    public void loadedAdThatTheWaitingSlotCannotShowIsDestroyed() throws Exception {
        Recorder callback = new Recorder();
        NativeAdManager.getInstance().load(activity, new AdRequest.Builder().allowMedia().setAdCount(1).build(), false, callback);
        ShadowLooper.idleMainLooper();
        NativeAdLoadingPool pool = NativeAdLoadingPool.getInstance(activity);
        PooledNativeAd withoutMedia = pool.get(new AdRequest.Builder().setAdCount(1).build()).get(0);
        // The pool's private load callback is called directly with the already loaded ad, as if a
        // load had finished while a slot that allows no media was waiting.
        Field loadCallback = NativeAdLoadingPool.class.getDeclaredField("loadCallback");
        loadCallback.setAccessible(true);
        ((AdCallback) loadCallback.get(pool)).onAdsLoaded(callback.loaded);
        // The slot that cannot show the ad stays empty, and the ad is destroyed instead of being
        // left in the pool.
        assertNull(withoutMedia.getAd());
        assertTrue(((MediationNativeAd) callback.loaded.get(0)).destroyed);
    }

    @Test
    public void adViewsStayInsideTheirBoundsAndIgnoreAClickBeforeTheirAd() {
        // A click on an image view that has no ad yet must not throw.
        new NativeAdImageView(activity, NativeAd.Image.Type.ICON, new ImageParams()).performClick();

        AppContext.init(activity); // as any SDK entry point does before an ad view exists
        NativeAdVideoMediaView media = new NativeAdVideoMediaView(activity, new AdViewParams());
        // Width exactly 1000 and height at most 100; the measured height must use the whole 100
        // allowed.
        media.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(100, media.getMeasuredHeight());
        // The view is placed at 50,30, but child bounds are relative to the parent, so a thumbnail
        // filling it reads 0,0,1000,100.
        media.layout(50, 30, 1050, 130);
        // Child index 1 is taken to be the thumbnail view.
        View thumbnail = media.getChildAt(1);
        assertEquals(Arrays.asList(0, 0, 1000, 100), Arrays.asList(thumbnail.getLeft(), thumbnail.getTop(), thumbnail.getRight(), thumbnail.getBottom()));
    }
}

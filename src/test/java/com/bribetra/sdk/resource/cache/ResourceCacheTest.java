/*
 * Serves one 20×10 PNG from a loopback HttpServer and requests it through
 * NativeAdManager.setImageBitmap, into the resource cache and BitmapCache. The handler counts
 * requests per path, holds paths starting with "/gated" until the gate latch opens, and answers
 * 404 a set number of times per path. The tests check that concurrent requests share one download
 * and one decode, that the disk cache evicts the least recently shown image when full, and that a
 * failed download is tried again. setUp nulls both cache singletons, so each test starts with an
 * empty cache under its own activity's cache directory. Waiting is done by polling the main looper
 * with short sleeps while the server and download threads run.
 */
package com.bribetra.sdk.resource.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.nativead.NativeAdManager;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.notification.NativeAdAssetManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ad images through NativeAdManager.setImageBitmap, the resource cache and BitmapCache, served by
 * a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    /**
     * Requests per path; written from the server's threads, hence a concurrent map.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Remaining 404 answers per path, lowered by one on every request.
     */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /**
     * One-shot latch: once counted down it stays open, so later "/gated" requests pass at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private Activity activity;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which url() reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                hits.merge(path, 1, Integer::sum);
                try {
                    // The hold is limited to 5 seconds, so the handler thread always goes on to
                    // answer.
                    if (path.startsWith("/gated")) gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // merge subtracts one per request: after failures.put("/e.png", 1) the first
                // request gives 0 and a 404, the second -1 and the image; a path never put starts
                // at -1 and is served at once.
                if (failures.merge(path, -1, Integer::sum) >= 0) {
                    // A length of -1 sends the headers with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, png.length);
                    exchange.getResponseBody().write(png);
                }
                exchange.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.init(activity, false);
        // A fresh cache in this test's cache directory.
        for (Class<?> type : new Class<?>[]{ResourceCacheManager.class, BitmapCache.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ImageView request(String path) {
        // An icon asset pointing at the server path; setImageBitmap fills the view later, once the
        // image is downloaded and decoded.
        MediationNativeAd.ImageAsset icon = new MediationNativeAd.ImageAsset(NativeAd.Image.Type.ICON);
        icon.url = url(path);
        ImageView view = new ImageView(activity);
        NativeAdManager.getInstance().setImageBitmap(view, icon);
        return view;
    }

    private static boolean shows(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /**
     * Polls up to 250 rounds of about 20 ms and returns as soon as every view shows a bitmap; it
     * never fails by itself, so a timeout surfaces in the caller's assertions.
     */
    private static void await(ImageView... views) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            boolean all = true;
            for (ImageView view : views) all &= shows(view);
            if (all) return;
            Thread.sleep(20);
        }
    }

    private File cached(String path) {
        // The disk file for a URL is named "AIC_RC_" followed by its CacheResource cache key.
        return new File(activity.getCacheDir(), "AIC_RC_" + new CacheResource(url(path)).getCacheKey());
    }

    @Test
    public void imageIsDownloadedOnceSharedDecodedAndEvictedOldestFirst() throws Exception {
        // The second request comes while the first one's download is still running.
        ImageView first = request("/gated/a.png");
        // Asked while the first download is held at the gate, so it must join that download
        // instead of starting another.
        ImageView second = request("/gated/a.png");
        gate.countDown();
        await(first, second);
        assertEquals(20, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertTrue(shows(second));
        // Both views filled from a single server hit.
        assertEquals(1, (int) hits.get("/gated/a.png"));

        // Room for two images: b is the oldest once a is shown again, so c pushes b out.
        ResourceCacheManager.getInstance().maxSize = png.length * 5 / 2;
        // The pauses keep the requests apart in time, so their order of use is distinct: b, then a
        // again, then c.
        Thread.sleep(20);
        await(request("/b.png"));
        Thread.sleep(20);
        await(request("/gated/a.png"));
        Thread.sleep(20);
        await(request("/c.png"));
        // Gives the eviction time to remove b's file before the files are checked.
        Thread.sleep(200);
        assertTrue(cached("/gated/a.png").exists());
        assertFalse(cached("/b.png").exists());
        assertTrue(cached("/c.png").exists());
        // a was shown again from the cache, so the server still saw only one request for it.
        assertEquals(1, (int) hits.get("/gated/a.png"));
    }

    @Test
    public void viewAskingWhileTheImageIsDecodedGetsItToo() throws Exception {
        // Hold the decoder so the second request joins the first one's decode.
        final CountDownLatch decoder = new CountDownLatch(1);
        // A task waiting on the decoder latch occupies the decode executor, so the first image's
        // decode queues behind it.
        BitmapCache.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    decoder.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        ImageView first = request("/d.png");
        // A pending listener shows the first request has reached the decode stage; only then is
        // the second request made.
        for (int i = 0; i < 250 && BitmapCache.getInstance().pendingListeners.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ImageView second = request("/d.png");
        ShadowLooper.idleMainLooper();
        // Releasing the executor lets the one queued decode finish and fill both views.
        decoder.countDown();
        await(first, second);
        assertTrue(shows(first));
        assertTrue(shows(second));
    }

    @Test
    public void failedDownloadIsTriedAgainByTheNextRequest() throws Exception {
        failures.put("/e.png", 1);
        ImageView refused = request("/e.png");
        // The failure reaches the manager, which stops waiting for the image.
        Field waiting = NativeAdManager.class.getDeclaredField("imageViewsByResource");
        waiting.setAccessible(true);
        Map<?, ?> views = (Map<?, ?>) waiting.get(NativeAdManager.getInstance());
        // A new CacheResource for the same URL is used as the lookup key, relying on equal
        // resources for equal addresses.
        for (int i = 0; i < 250 && views.containsKey(new CacheResource(url("/e.png"))); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(shows(refused));
        ImageView served = request("/e.png");
        await(served);
        assertTrue(shows(served));
        // Two hits: the refused request and the retry, so the failure was not cached.
        assertEquals(2, (int) hits.get("/e.png"));
    }

    @Test
    public void videoCoverIsFetchedFromTheVideoAddress() {
        MediationNativeAd.AdInfo video = new MediationNativeAd.AdInfo();
        video.title = "Trailer";
        video.url = url("/v.mp4");
        // A video's cover resource is requested from the video's own URL.
        assertEquals(video.url, NativeAdAssetManager.getInstance().createVideoResource(video).url);
    }
}

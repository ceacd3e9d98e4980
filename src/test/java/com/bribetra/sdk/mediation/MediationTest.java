/*
 * Robolectric tests of the mediation layer through the Facebook adapter: consent handling at app
 * start, parsing of the adapter config, and how a native load reports its outcome. controller
 * builds a fresh activity, initialises the shared adapter with CONFIG and starts a load whose
 * events are recorded as strings in heard. field reads private state by reflection so the test can
 * steer the network's pending ads.
 */
package com.bribetra.sdk.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribetra.sdk.AdRequest;
import com.bribetra.sdk.exception.adapter.ConfigParseException;
import com.bribetra.sdk.facebook.FacebookConfig;
import com.bribetra.sdk.mediation.consent.ConsentStore;
import com.bribetra.sdk.mediation.consent.StaticConsentStore;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.model.ad.AdFormat;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.garnera.gamebooster.ram.Host;
import us.garnera.gamebooster.ram.MainActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * The tests rely on "to" giving the default timeout and "oto" giving per-format overrides,
     * both in seconds, and on "mnatl" being required.
     */
    private static final String CONFIG = "{\"ucp\":\"client\",\"to\":30,\"oto\":{\"rewarded\":5,\"banner\":9},"
            + "\"nnacl\":{},\"uat\":[],\"bcp\":false,\"mnatl\":0,\"nve\":false,\"mpvvi\":0}";

    /**
     * Filled by the listener in controller in the order answers arrive; cleared between the two
     * loads of the native test.
     */
    private final List<String> heard = new ArrayList<>();

    /** Job 30: MainActivity's start asks for consent; without a consent manager it says so and goes on. */
    @Test
    public void userConsentWithoutConsentManagerReportsItAndTheAppGoesOn() {
        // 4L << 30 is 4 GiB and 1536L << 20 is 1.5 GiB.
        Host.setMemory(4L << 30, 1536L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // The consent lookup logs an error under the BribeTra tag but does not finish the
        // activity.
        assertTrue(ShadowLog.getLogsForTag("BribeTra").stream().anyMatch(log -> log.type == android.util.Log.ERROR
                && log.msg.equals("[NO_CMP_FOUND] Cannot find consent manager provider in your classpath.")));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Nothing is stored at start, since no consent manager supplied a string.
        assertFalse(prefs.contains("IABConsent_ConsentString"));
        ConsentStore store = AdapterName.Facebook.adapter.getConsentStore();
        // The adapter's store writes to the default shared preferences, where the next assertion
        // reads it back.
        store.saveConsentString(main, "BOconsent");
        assertEquals("BOconsent", prefs.getString("IABConsent_ConsentString", null));
        assertTrue(store.isEnabled());
        // A StaticConsentStore keeps its fixed string, ignores saves and reports itself disabled.
        StaticConsentStore fixed = new StaticConsentStore("BOfixed");
        fixed.saveConsentString(main, "BOother");
        assertEquals("BOfixed", fixed.getConsentString());
        assertFalse(fixed.isEnabled());
    }

    @Test
    public void adapterConfigNeedsItsKeysAndSkipsUnknownFormats() throws Exception {
        FacebookConfig config = new FacebookConfig(new JSONObject(CONFIG));
        // The rewarded override of 5 seconds becomes 5000 ms; native has no override and falls
        // back to 30 seconds, or 30000 ms.
        assertEquals(5000, config.getTimeoutMillis(AdFormat.REWARDED));
        assertEquals(30000, config.getTimeoutMillis(AdFormat.NATIVE));
        // No frequency cap is present in CONFIG, so the field stays null.
        assertNull(config.frequencyCap);
        JSONObject withoutKey = new JSONObject(CONFIG);
        // Removing one required key must make the constructor throw a ConfigParseException that
        // names the adapter.
        withoutKey.remove("mnatl");
        try {
            new FacebookConfig(withoutKey);
            // Reached only if the constructor accepted the incomplete config.
            fail();
        } catch (ConfigParseException e) {
            assertTrue(e.getMessage().startsWith("Invalid config for adapter 'Facebook'"));
        }
    }

    /** A native load of the network ends in one answer to the controller's listener. */
    @Test
    public void nativeLoadEndsInOneAnswerKeepingTheAdsThatLoaded() throws Exception {
        // An empty placement id fails the whole load with a single answer.
        NativeAdAdapter failing = controller("", 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("failed UNKNOWN Invalid placement id."), heard);

        heard.clear();
        NativeAdAdapter partly = controller("main_native", 2);
        // Reaches the adapter's private manager and its list of pending ads in order to act on the
        // second one.
        Object manager = field(partly, "manager");
        NativeAdBase last = ((List<NativeAdBase>) field(manager, "pendingAds")).get(1);
        // The second pending ad is destroyed before the queued work runs.
        last.destroy();
        ShadowLooper.idleMainLooper();
        ((NativeAdListener) field(manager, "nativeAdListener")).onError(last,
                new com.facebook.ads.AdError(com.facebook.ads.AdError.NO_FILL_ERROR_CODE, "No fill"));
        // Even after the network's error for the destroyed ad, the controller must answer exactly
        // once, as loaded, keeping the one ad that did load.
        assertEquals(Arrays.asList("loaded"), heard);
        assertEquals(1, partly.getNativeAds().size());
    }

    private NativeAdAdapter controller(String placementId, int adCount) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationAdapter network = AdapterName.Facebook.adapter;
        network.initWithConfig(activity, new JSONObject(CONFIG));
        NativeAdAdapter controller = network.createNativeAdAdapter(activity);
        controller.initialize();
        controller.configure(new JSONObject().put("placementId", placementId));
        controller.setListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdFailed(AdError error) {
                heard.add("failed " + error.reason.label + " " + error.getMessage());
            }
        });
        controller.loadAds(new AdRequest.Builder().allowMedia().setAdCount(adCount).build());
        return controller;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, returning the first declared
        // field with that name.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // setAccessible lets the test read private fields.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }
}

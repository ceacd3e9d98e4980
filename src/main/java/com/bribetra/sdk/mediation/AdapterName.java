/*
 * Maps each supported ad network to the fully qualified class name of its MediationAdapter and
 * tries to instantiate that class once per constant, when the enum is first initialized. A
 * constant whose class cannot be loaded or created keeps a null adapter.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.AdapterLoader;

/**
 * Adapter identifiers
 */
public enum AdapterName {
    RTB("com.bribetra.sdk.mediation.rtb.RTBMediationAdapter"),

    AdColony("com.bribetra.sdk.adcolony.AdColonyMediationAdapter"),
    AdMob("com.bribetra.sdk.admob.AdMobMediationAdapter"),
    AerServ("com.bribetra.sdk.aerserv.AerServMediationAdapter"),
    Amazon("com.bribetra.sdk.amazon.AmazonMediationAdapter"),
    AppLovin("com.bribetra.sdk.applovin.AppLovinMediationAdapter"),
    AppNext("com.bribetra.sdk.appnext.AppNextMediationAdapter"),
    Avocarrot("com.bribetra.sdk.avocarrot.AvocarrotMediationAdapter"),
    Chartboost("com.bribetra.sdk.chartboost.ChartboostMediationAdapter"),
    DoubleClick("com.bribetra.sdk.doubleclick.DoubleClickMediationAdapter"),
    Facebook("com.bribetra.sdk.facebook.FacebookMediationAdapter"),
    IronSource("com.bribetra.sdk.ironsource.IronSourceMediationAdapter"),
    MoPub("com.bribetra.sdk.mopub.MoPubMediationAdapter"),
    Mobvista("com.bribetra.sdk.mobvista.MobvistaMediationAdapter"),
    Ogury("com.bribetra.sdk.ogury.OguryMediationAdapter"),
    Tapjoy("com.bribetra.sdk.tapjoy.TapjoyMediationAdapter"),
    UnityAds("com.bribetra.sdk.unityads.UnityAdsMediationAdapter"),
    Vungle("com.bribetra.sdk.vungle.VungleMediationAdapter"),;

    public MediationAdapter adapter;

    AdapterName(String className) {
        try {
            // Any Throwable, including a missing class or a failed cast, is swallowed so one
            // absent network cannot break enum initialization; callers must null-check adapter.
            this.adapter = (MediationAdapter) AdapterLoader.createInstance(className);
        } catch (Throwable ignored) {
            // Adapter not available
        }
    }

    public static AdapterName[] getAll() {
        // Returns a fresh array of all constants that the caller may modify freely.
        return AdapterName.values().clone();
    }

}

/*
 * Entry point for one ad network: it creates rewarded and native ad controllers for an activity or
 * context, exposes the shared AdapterConfig and consent store, reports which formats it supports,
 * and is initialized either plainly or from a JSON config that can fail with ConfigParseException.
 */
package com.bribetra.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.exception.adapter.ConfigParseException;
import com.bribetra.sdk.model.AdRequestContext;
import com.bribetra.sdk.mediation.nativead.NativeAdAdapter;
import com.bribetra.sdk.mediation.adapter.RewardedAdapter;
import com.bribetra.sdk.mediation.consent.ConsentStore;

import org.json.JSONObject;

public interface MediationAdapter {

    // Factories and accessors
    RewardedAdapter createRewardedAdapter(Activity activity);
    public NativeAdAdapter createNativeAdAdapter(Context context);
    AdapterConfig getConfig();
    AdapterCallback getAdapterListener();

    boolean isAvailable();
    boolean isRewardedSupported();
    boolean isNativeSupported();

    // Info
    String getName();
    String getSdkVersion(Context context);
    ConsentStore getConsentStore();

    // Initialization
    void init(Context context);
    void setRequestContext(AdRequestContext adRequestContext);
    void initWithConfig(Context context, JSONObject config) throws ConfigParseException;

}

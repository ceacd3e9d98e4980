/*
 * Adapts a click-time destroy notification to the Callback interface: invoke treats its argument
 * as a MediationNativeAd.DestroyListener and calls onDestroyed on it, while the manager and ad are
 * only held in fields.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.util.callback.Callback;

final class DestroyedCallback implements Callback {
    final NativeAdEventListenerManager manager;
    final NativeAd nativeAd;

    DestroyedCallback(NativeAdEventListenerManager manager, NativeAd nativeAd) {
        this.manager = manager;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void invoke(Object thiz) {
        com.bribetra.sdk.mediation.nativead.MediationNativeAd.DestroyListener listener =
            (com.bribetra.sdk.mediation.nativead.MediationNativeAd.DestroyListener) thiz;

        listener.onDestroyed();
    }
}

/*
 * Carries a loaded ad list to the app: the object passed to invoke is cast to AdCallback and
 * receives onAdsLoaded with the list given at construction.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.util.callback.Callback;

import java.util.List;

public final class ListCallback implements Callback {
    final NativeAdEventListenerManager manager;
    final List           list;

    public ListCallback(NativeAdEventListenerManager manager, List list) {
        this.manager = manager;
        this.list = list;
    }

    @Override
    public final void invoke(Object thiz) {
        AdCallback callback = (AdCallback) thiz;
        callback.onAdsLoaded(this.list);
    }
}

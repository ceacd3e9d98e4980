/*
 * Sits between the native ad batch and the app by holding the app's AdCallback and an internal
 * NativeAdEventListener, and turns cache and load-error events into posts through
 * MainThreadPoster. Cache events go to the listener's onAdCached, and mediation load errors go to
 * its onLoadError. notifyLoadError instead sends only the error reason straight to the AdCallback.
 * takeCallback hands the callback out once and clears it.
 */
package com.bribetra.sdk.notification;

import com.bribetra.sdk.AdCallback;
import com.bribetra.sdk.exception.error.BribeTraException;
import com.bribetra.sdk.manager.CacheListener;
import com.bribetra.sdk.util.MainThreadPoster;
import com.bribetra.sdk.util.callback.Callback;

public final class NativeAdEventListenerManager implements CacheListener {

    NativeAdEventListener listener = null;
    public AdCallback callback = null;

    public NativeAdEventListenerManager(AdCallback callback, NativeAdEventListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final boolean hasCallback() {
        return this.callback != null;
    }

    /**
     * After this call, hasCallback returns false and later posts carry a null target.
     */
    public final AdCallback takeCallback() {
        AdCallback callback = this.callback;
        this.callback = null;
        return callback;
    }

    @Override
    public final void onLoadFailed(boolean isMediation, BribeTraException error) {
        this.dispatchLoadError(false, error);
    }

    @Override
    public final void onCached(boolean fromMediation) {
        MainThreadPoster.postTagged(
                "NativeAdEventListenerManager.onAdCached",
                this.listener,
                new Callback() {
                    // The callback field is read when invoke runs, not when the post is made, so a
                    // takeCallback in between leaves the listener with null.
                    @Override
                    public final void invoke(Object thiz) {
                        ((NativeAdEventListener) thiz).onAdCached(NativeAdEventListenerManager.this.callback);
                    }
                }
        );
    }

    @Override
    public final void dispatchLoadError(boolean fromMediation, final BribeTraException error) {
        new StringBuilder("onLoadError - ").append(error.reason);
        // The callback is the post target; invoke receives it as thiz and passes it, along with
        // the error, to the listener.
        MainThreadPoster.post(
            this.callback,
            new Callback() {
                @Override
                public final void invoke(Object thiz) {
                    final AdCallback callback = (AdCallback) thiz;
                    NativeAdEventListenerManager.this.listener.onLoadError(callback, error);
                }
            }
        );
    }

    public final void notifyLoadError(final BribeTraException error) {
        new StringBuilder("onLoadError - ").append(error.reason);
        MainThreadPoster.post(
            this.callback,
            new Callback() {
                @Override
                public final void invoke(Object thiz) {
                    final AdCallback callback = (AdCallback) thiz;
                    callback.onLoadError(error.reason);
                }
            }
        );
    }

    public interface NativeAdEventListener {
        /**
         * Déclenché lorsqu'une native ad est cachée.
         */
        void onAdCached(AdCallback callback);

        /**
         * Déclenché lorsqu'une erreur empêchant de charger la native ad s'est produite.
         */
        void onLoadError(AdCallback callback, BribeTraException error);
    }
}

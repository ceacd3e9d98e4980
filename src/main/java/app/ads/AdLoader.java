/*
 * Gates event callbacks on whether a loading listener has been registered.
 */
package app.ads;

import android.app.Activity;

public class AdLoader {

    private AdLoadingListener adLoadingListener;

    public void setAdLoadingListener(AdLoadingListener listener) {
        adLoadingListener = listener;
    }

    /**
     * Runs the given callback only after setAdLoadingListener has stored a non-null listener; the
     * stored listener itself is never called.
     */
    public void notifyListener(Activity activity, OnEventListener listener) {
        if (adLoadingListener != null) {
            listener.onEvent();
        }
    }

    public interface OnEventListener {
        void onEvent();
    }

    public interface AdLoadingListener {

    }
}

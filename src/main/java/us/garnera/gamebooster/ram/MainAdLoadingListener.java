/*
 * Implements AdLoader's loading-listener interface, holding the MainActivity it was created with.
 */
package us.garnera.gamebooster.ram;

import app.ads.AdLoader;

public final class MainAdLoadingListener implements AdLoader.AdLoadingListener {

    private final MainActivity mainActivity;

    public MainAdLoadingListener( MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}

package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's ad type, which cannot be loaded under Robolectric here: any
 * ad that can be destroyed.
 */
public interface Ad {

    void destroy();
}

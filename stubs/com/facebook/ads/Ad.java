package com.facebook.ads;

/**
 * Stand-in for the ad network SDK's ad type, which cannot be loaded under Robolectric here: what
 * the listeners are told about.
 */
public interface Ad {
}

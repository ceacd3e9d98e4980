package com.bribetra.sdk.model.config;

/**
 * Native ad settings of a network.
 */
public class NativeConfig {

    /**
     * Fraction of an ad's area that must be on screen before its impression counts.
     */
    public double minVisibleRatio = 0.5;
}

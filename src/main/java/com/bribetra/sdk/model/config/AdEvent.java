/*
 * Ad life steps counted by the statistics.
 */
package com.bribetra.sdk.model.config;

/**
 * Steps of an ad's life that the statistics count.
 */
public enum AdEvent {
    LOAD,
    IS_READY,
    SHOW
}

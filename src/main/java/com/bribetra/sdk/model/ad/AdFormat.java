/*
 * Lists the ad formats and maps the config's string keys back to them with fromKey().
 */
package com.bribetra.sdk.model.ad;

/**
 * Ad formats, each with the key used for it in the config.
 */
public enum AdFormat {
    NATIVE("native"),
    REWARDED("rewarded");

    public final String key;

    AdFormat(String key) {
        this.key = key;
    }

    /**
     * Throws IllegalStateException for a key no format has.
     */
    public static AdFormat fromKey(String key) {
        for (AdFormat format : values()) {
            // A null key matches no format, so fromKey(null) also throws IllegalStateException.
            if (format.key.equals(key)) {
                return format;
            }
        }
        throw new IllegalStateException("Unknown ad format '" + key + "'.");
    }
}

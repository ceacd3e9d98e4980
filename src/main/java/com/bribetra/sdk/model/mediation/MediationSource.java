/*
 * Maps the config's string keys to who chooses a network's placements.
 */
package com.bribetra.sdk.model.mediation;

/**
 * Who decides a network's placements: the SDK on the device, or the server.
 */
public enum MediationSource {
    CLIENT("client"),
    SERVER("server");

    public final String key;

    MediationSource(String key) {
        this.key = key;
    }

    /**
     * Throws IllegalStateException for an unknown key.
     */
    public static MediationSource fromKey(String key) {
        for (MediationSource source : values()) {
            if (source.key.equals(key)) {
                // A null key matches no source and throws too.
                return source;
            }
        }
        throw new IllegalStateException("Unknown mediation source '" + key + "'.");
    }
}

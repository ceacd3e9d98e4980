/*
 * Immutable pair of MediaPlayer error codes; toString prints both, so what 1 and extra 2 give
 * "PlayerError(1, 2)".
 */
package com.bribetra.sdk.video.player;

/**
 * A media player error, with the codes MediaPlayer gave.
 */
public class PlayerError {

    public final int what;
    public final int extra;

    public PlayerError(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "PlayerError(" + this.what + ", " + this.extra + ")";
    }
}

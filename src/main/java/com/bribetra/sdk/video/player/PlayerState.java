/*
 * States VideoPlayer moves through, from IDLE via PREPARING to READY and PLAYING.
 */
package com.bribetra.sdk.video.player;

public enum PlayerState {
    IDLE,
    PREPARING,
    READY,
    PLAYING,
    ERROR
}

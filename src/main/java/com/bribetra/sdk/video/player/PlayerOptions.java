/*
 * Mutable options shared with VideoPlayer, whose setMuted writes the current mute state back here.
 */
package com.bribetra.sdk.video.player;

/**
 * How a video starts: muted unless told otherwise.
 */
public class PlayerOptions {

    public boolean muted = true;
}

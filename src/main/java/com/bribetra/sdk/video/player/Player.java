/*
 * Minimal view of a player for listeners and layout: the video size and a playing switch, with
 * Listener told about readiness, playback start, completion and errors.
 */
package com.bribetra.sdk.video.player;

/**
 * A video player as its listener sees it.
 */
public interface Player {

    interface Listener {

        void onPlayerReady(Player player);

        void onPlayerPlaying();

        void onPlayerCompleted(Player player);

        void onPlayerError(Player player, PlayerError error);
    }

    int getVideoWidth();

    int getVideoHeight();

    /**
     * false after completion, so the video can be played again from the start.
     */
    void setPlaying(boolean playing);
}

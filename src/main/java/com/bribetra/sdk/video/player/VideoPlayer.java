/*
 * Wraps one MediaPlayer that prepare creates once both a context and a source are set, whichever
 * of setSource and attach comes last. The TextureView's SurfaceTextureListener callbacks supply a
 * Surface, which goes to the MediaPlayer whenever both exist, so the view may become ready before
 * or after preparation. MediaPlayer callbacks move the state to READY or ERROR and forward to the
 * Player.Listener. release frees the MediaPlayer and returns to IDLE, so a later setSource or
 * attach can prepare again.
 */
package com.bribetra.sdk.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.bribetra.sdk.util.Logger;

/**
 * Plays one video into a TextureView with MediaPlayer. The player is prepared once it is attached
 * and has a source; play and pause act only when it is READY or PLAYING.
 */
public class VideoPlayer implements Player, TextureView.SurfaceTextureListener {

    private final PlayerOptions options;
    /**
     * Replaced by attach; prepare needs it non-null before creating a MediaPlayer.
     */
    private Context context = null;
    private Player.Listener listener = null;
    /**
     * Non-null from the start of prepare until release, even when preparation failed, which makes
     * any further prepare call return early.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Kept so that a MediaPlayer created after the texture became available still gets it.
     */
    private Surface surface = null;
    private Uri source = null;
    private PlayerState state = PlayerState.IDLE;

    public VideoPlayer(Context context, PlayerOptions options) {
        this.context = context;
        this.options = options;
    }

    public void setListener(Player.Listener listener) {
        this.listener = listener;
    }

    public void setVideoView(TextureView videoView) {
        // Only registers this object as the listener; the surface itself arrives through
        // onSurfaceTextureAvailable.
        videoView.setSurfaceTextureListener(this);
    }

    public void setSource(Uri source) {
        this.source = source;
        // A new source does not affect a MediaPlayer that already exists; it takes effect only
        // after release.
        this.prepare();
    }

    public PlayerState getState() {
        return this.state;
    }

    public void attach(Context context) {
        this.context = context;
        this.prepare();
    }

    public void play() {
        // PLAYING is accepted too, so a repeated play calls start again and notifies the listener
        // each time.
        if (this.mediaPlayer != null && (this.state == PlayerState.READY || this.state == PlayerState.PLAYING)) {
            this.mediaPlayer.start();
            this.state = PlayerState.PLAYING;
            if (this.listener != null) {
                this.listener.onPlayerPlaying();
            }
        }
    }

    public void pause() {
        // Pausing returns to READY so that a later play passes its check.
        if (this.mediaPlayer != null && this.state == PlayerState.PLAYING) {
            this.mediaPlayer.pause();
            this.state = PlayerState.READY;
        }
    }

    public void setMuted(boolean muted) {
        // Stored even before a MediaPlayer exists, so prepare can apply it when it creates one.
        this.options.muted = muted;
        if (this.mediaPlayer != null) {
            // Both channels get the same gain: 0 when muted, 1 otherwise.
            this.mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    public void release() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            // Clearing the field lets the next setSource or attach prepare a fresh MediaPlayer.
            this.mediaPlayer = null;
        }
        this.state = PlayerState.IDLE;
    }

    @Override
    public int getVideoWidth() {
        // 0 until a MediaPlayer exists.
        return this.mediaPlayer != null ? this.mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return this.mediaPlayer != null ? this.mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            this.play();
        } else if (this.state == PlayerState.PLAYING) {
            // Does not pause the MediaPlayer; it only leaves PLAYING so play passes its state
            // check again, and after completion start plays from the beginning.
            this.state = PlayerState.READY;
        }
    }

    private void prepare() {
        // Both inputs must be present and no MediaPlayer may exist yet; calling attach before
        // setSource does nothing, and the later setSource prepares.
        if (this.mediaPlayer != null || this.source == null || this.context == null) {
            return;
        }
        try {
            final MediaPlayer player = new MediaPlayer();
            // Assigned before setDataSource, so even a failing source leaves a MediaPlayer in
            // place and later calls return early.
            this.mediaPlayer = player;
            player.setDataSource(this.context, this.source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    VideoPlayer.this.state = PlayerState.READY;
                    if (VideoPlayer.this.listener != null) {
                        VideoPlayer.this.listener.onPlayerReady(VideoPlayer.this);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (VideoPlayer.this.listener != null) {
                        VideoPlayer.this.listener.onPlayerCompleted(VideoPlayer.this);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    VideoPlayer.this.state = PlayerState.ERROR;
                    if (VideoPlayer.this.listener != null) {
                        VideoPlayer.this.listener.onPlayerError(VideoPlayer.this, new PlayerError(what, extra));
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // The surface may already be known if the texture became available before preparation.
            if (this.surface != null) {
                player.setSurface(this.surface);
            }
            // Applies the stored option now that a MediaPlayer exists to receive setVolume.
            this.setMuted(this.options.muted);
            this.state = PlayerState.PREPARING;
            // Asynchronous: READY is set later by onPrepared, and play does nothing until then.
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("VideoPlayer.prepare", e);
            // ERROR keeps play refused until release.
            this.state = PlayerState.ERROR;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps the texture; if a MediaPlayer exists it gets the surface at once,
        // otherwise prepare picks it up.
        this.surface = new Surface(texture);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (this.mediaPlayer != null) {
            // Detached before the texture goes away, so the MediaPlayer stops drawing into it.
            this.mediaPlayer.setSurface(null);
        }
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

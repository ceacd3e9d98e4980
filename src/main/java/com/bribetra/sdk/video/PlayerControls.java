/*
 * Owns one ImageView that toggles the VideoPlayer's mute state. init must be called before
 * getView, which returns null until then, and soundOn always mirrors the volume last set on the
 * player.
 */
package com.bribetra.sdk.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bribetra.sdk.video.player.VideoPlayer;

/**
 * The controls drawn over a playing video: a sound on/off button.
 */
public class PlayerControls {

    private final Context context;
    private final VideoPlayer player;
    private ImageView view = null;
    private boolean soundOn = false;

    public PlayerControls(Context context, VideoPlayer player) {
        this.context = context;
        this.player = player;
    }

    /**
     * Builds the button, starting with sound on or off; without showSoundButton it stays hidden.
     */
    public void init(boolean soundEnabled, boolean showSoundButton) {
        this.soundOn = soundEnabled;
        // The player gets the starting state at once, so the icon and the sound agree before any
        // click.
        this.player.setMuted(!soundEnabled);
        this.view = new ImageView(this.context);
        // GONE leaves the button out of layout, but the mute state set above still applies.
        this.view.setVisibility(showSoundButton ? View.VISIBLE : View.GONE);
        this.updateIcon();
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips soundOn, mutes the player for the opposite value and redraws
                // the icon.
                PlayerControls.this.soundOn = !PlayerControls.this.soundOn;
                PlayerControls.this.player.setMuted(!PlayerControls.this.soundOn);
                PlayerControls.this.updateIcon();
            }
        });
    }

    public View getView() {
        return this.view;
    }

    private void updateIcon() {
        // Uses platform drawables: the sound-on icon while sound plays, the silent icon while
        // muted.
        this.view.setImageResource(this.soundOn ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
    }
}

/*
 * Plays a native ad's video inside a box sized from an aspect ratio and a maximum size. It stacks
 * three children: a texture view centred at the video's own ratio, a placeholder thumbnail that
 * fills the box, and player controls in the bottom-end corner. The video source comes from the
 * cached file once caching succeeds, or is streamed from the resource URL when caching fails. Taps
 * and visibility changes switch between play and pause. A play request made before the player is
 * ready is stored in pendingPlay and carried out in onPlayerReady. Attaching to a window starts
 * visibility tracking and attaches the player, and detaching undoes both and releases the player.
 */
package com.bribetra.sdk.nativead.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribetra.sdk.drawable.PlaceholderDrawable;
import com.bribetra.sdk.notification.ConfigManager;
import com.bribetra.sdk.resource.cache.ResourceCacheManager;
import com.bribetra.sdk.notification.NativeAdAssetManager;
import com.bribetra.sdk.manager.visibility.VisibilityTracker;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.model.ad.AdFormat;
import com.bribetra.sdk.model.ad.AdOptions;
import com.bribetra.sdk.model.resource.CacheResource;
import com.bribetra.sdk.model.config.CacheLimits;
import com.bribetra.sdk.model.view.AdViewParams;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.video.PlayerControls;
import com.bribetra.sdk.video.player.Player;
import com.bribetra.sdk.video.player.PlayerError;
import com.bribetra.sdk.video.player.PlayerOptions;
import com.bribetra.sdk.video.player.PlayerState;
import com.bribetra.sdk.video.player.VideoPlayer;

public final class NativeAdVideoMediaView extends ViewGroup
        implements View.OnClickListener, Player.Listener, VisibilityTracker.Listener, CacheResource.CachingListener {

    /**
     * Assigned from outside. The caching-failure, playing, completed and error callbacks read it.
     */
    public MediationNativeAd ad;
    public CacheResource resource;
    public VideoPlayer player = null;
    private PlayerControls playerControls = null;
    public ResourceCacheManager resourceLoader = null;
    public NativeAdAssetManager cacheManager = null;
    private VisibilityTracker visibilityTracker = null;
    private View videoView = null;
    private View thumbnailView = null;
    private View controlsView = null;
    private CacheLimits config = null;
    public AdViewParams options = null;

    /**
     * True between play and pause. onClick uses it to decide which of the two to call.
     */
    private boolean playing = false;
    /**
     * Set when play is asked for while the player is neither READY nor PLAYING. onPlayerReady acts
     * on it and clears it, and pause also clears it in those states.
     */
    private boolean pendingPlay = false;

    /**
     * Width over height of the view itself, about 1.778. onMeasure uses it to derive one side from
     * the other.
     */
    private double aspectRatio = 16.0 / 9.0;
    /**
     * Width over height of the video. It stays 0 until onPlayerReady, and while it is below 0.001
     * the video child is measured at zero size.
     */
    private double videoRatio = 0;
    /**
     * options.maxSizeDp converted to pixels. For example, 200 dp at a density of 2 gives 400 px.
     */
    private int maxSize;

    public NativeAdVideoMediaView(Context context, AdViewParams options) {
        super(context);

        try {
            this.config = ConfigManager.getInstance().getConfig(true, true);
            this.options = options;
            this.maxSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    options.maxSizeDp,
                    context.getResources().getDisplayMetrics()
            );
            this.resourceLoader = ResourceCacheManager.getInstance();
            this.cacheManager = NativeAdAssetManager.getInstance();
            this.visibilityTracker = VisibilityTracker.create(context);
            this.player = new VideoPlayer(this.getContext(), new PlayerOptions());
            // Registering this view as listener routes the ready, playing, completed and error
            // events to the callbacks below.
            this.player.setListener(this);
            this.playerControls = new PlayerControls(context, this.player);
            this.playerControls.init(options.soundEnabled, true);

            // create video view
            TextureView videoView = new TextureView(context);
            // Children are added as video, thumbnail, controls. Later children draw on top, so the
            // thumbnail hides the video until play hides the thumbnail.
            videoView.setLayoutParams(new MediaLayoutParams(AlignmentMode.CENTER));
            this.addView(videoView);
            this.player.setVideoView(videoView);
            this.videoView = videoView;

            // create thumbnail view
            ImageView thumbnailView = new ImageView(context);
            thumbnailView.setImageDrawable(new PlaceholderDrawable(context));
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            thumbnailView.setLayoutParams(new MediaLayoutParams(AlignmentMode.FILL));
            thumbnailView.setBackgroundColor(Color.argb(0xAA, 0x00, 0x00, 0x00));
            this.addView(thumbnailView);
            this.thumbnailView = thumbnailView;

            // create controls view
            View controlsView = this.playerControls.getView();
            controlsView.setLayoutParams(new MediaLayoutParams(AlignmentMode.END));
            // Controls stay hidden until play shows them, and pause hides them again.
            controlsView.setVisibility(View.GONE);
            this.addView(controlsView);
            this.controlsView = controlsView;

            this.setBackgroundColor(Color.BLACK);
            // The view is clickable and listens to itself, so a tap anywhere in it toggles
            // playback.
            this.setClickable(true);
            this.setOnClickListener(this);
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.init", e);
            ErrorReporter.report("NativeAdVideoMediaView.init", AdFormat.NATIVE, e);
        }
    }

    @Override
    public void onCached(CacheResource resource) {
        try {
            this.resourceLoader.touch(resource);
            // Builds a file URI from the cached file's absolute path so the player reads the local
            // copy.
            Uri source = Uri.parse("file://" + resource.file.getAbsolutePath());
            this.player.setSource(source);
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onResourceCached", e);
            ErrorReporter.report("NativeAdVideoMediaView.onResourceCached", AdFormat.NATIVE, e);
        }
    }

    @Override
    public void onCachingFailed(CacheResource resource) {
        try {
            this.ad.getTitle();
            // When caching fails, the video is streamed from its remote URL instead.
            this.playFromResource(resource);
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onResourceCachingFailed", e);
            ErrorReporter.report("NativeAdVideoMediaView.onResourceCachingFailed", AdFormat.NATIVE, e);
        }
    }

    private void play() {
        // Returns without any change unless at least visibilityRatio of the view is on screen, so
        // a tap on a mostly hidden view does nothing.
        if (!VisibilityTracker.isVisible(this, this.options.visibilityRatio)) return;

        this.playing = true;
        this.thumbnailView.setVisibility(View.GONE);
        this.controlsView.setVisibility(View.VISIBLE);
        // Only a READY or PLAYING player is told to play. Otherwise the request is kept in
        // pendingPlay, and the thumbnail is already hidden while playback waits.
        if (this.player.getState() == PlayerState.READY || this.player.getState() == PlayerState.PLAYING) {
            this.player.play();
            this.pendingPlay = false;
        } else {
            this.pendingPlay = true;
        }
    }

    private void pause() {
        this.playing = false;
        this.thumbnailView.setVisibility(View.VISIBLE);
        this.controlsView.setVisibility(View.GONE);
        // When the player cannot be paused yet, any waiting play request is dropped, so a later
        // ready event does not start playback.
        if (this.player.getState() == PlayerState.READY || this.player.getState() == PlayerState.PLAYING) {
            this.player.pause();
        } else {
            this.pendingPlay = false;
        }
    }

    // streams the video from the resource's url
    public void playFromResource(CacheResource resource) {
        // Passes the remote URL to the player without caching it.
        Uri source = Uri.parse(resource.url);
        this.player.setSource(source);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Tracking starts on attach and stops on detach, so visibility events arrive only
            // while the view is in a window.
            this.visibilityTracker.addListener(this);
            this.visibilityTracker.track(this, this.options.visibilityRatio);
            this.player.attach(this.getContext());
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onAttachedToWindow", e);
            ErrorReporter.report("NativeAdVideoMediaView.onAttachedToWindow", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            this.visibilityTracker.untrack(this);
            this.visibilityTracker.removeListener(this);
            // The player is released on detach, and attaching the view again calls attach on it
            // once more.
            this.player.release();
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onDetachedFromWindow", e);
            ErrorReporter.report("NativeAdVideoMediaView.onDetachedFromWindow", e);
        }
    }

    /**
     * Children are placed from 0,0 in this view's own coordinates. For CENTER, x is floor((W - w)
     * / 2) and the right edge is W - x. With W = 400 and w = 300, x = 50 and the right edge is
     * 350. With W = 401, the child gets 301 px, one more than it measured.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            MediaLayoutParams layoutParams = (MediaLayoutParams) child.getLayoutParams();
            int width;
            int height;

            // Children are placed in this view's own coordinates, from 0,0.
            switch (layoutParams.alignment) {
                case FILL:
                    child.layout(0, 0, r - l, b - t);
                    break;
                case CENTER:
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                    int x = (int) Math.floor((double) (r - l - width) / 2.0);
                    int y = (int) Math.floor((double) (b - t - height) / 2.0);
                    child.layout(x, y, r - l - x, b - t - y);
                    break;
                case END:
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                    // Pins the child to the bottom-end corner at its measured size.
                    child.layout(r - l - width, b - t - height, r - l, b - t);
                default:
                    break;
            }
        }
    }

    /**
     * Both sides unspecified gives maxSize tall and maxSize × aspectRatio wide. For example, 400
     * px gives 711 × 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // determine size
        int size = this.maxSize;
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = (int) ((double) size * this.aspectRatio);
                height = size;
            } else {
                // The width is given, so the height comes from the ratio but is never less than
                // maxSize. Width 1080 gives 607. Width 360 gives 202, which is raised to 400.
                height = Math.max(size, (int) ((double) width / this.aspectRatio));
            }
        } else {
            switch (heightMode) {
                // An exact height is kept. A free width is derived from it, an AT_MOST width is
                // capped at the derived value, and an exact width stays as it is.
                case MeasureSpec.EXACTLY:
                    if (widthMode == MeasureSpec.UNSPECIFIED) {
                        width = (int) ((double) height * this.aspectRatio);
                    } else if (widthMode == MeasureSpec.AT_MOST) {
                        width = Math.min(width, (int) ((double) height * this.aspectRatio));
                    }
                    break;
                case MeasureSpec.AT_MOST:
                    if (widthMode == MeasureSpec.UNSPECIFIED) {
                        // The height is capped by both the spec and maxSize, and the width follows
                        // from the ratio.
                        height = Math.min(size, height);
                        width = (int) ((double) height * this.aspectRatio);
                    } else {
                        // Still no taller than the spec allows.
                        height = Math.min(height, Math.max(size, (int) ((double) width / this.aspectRatio)));
                    }
            }
        }

        // set the measured dimensions
        this.setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );

        // measure children
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            MediaLayoutParams layoutParams = (MediaLayoutParams) child.getLayoutParams();

            // FILL children get the whole box, CENTER children the largest box with the video's
            // ratio, and END children at most the box, so the controls can wrap their content.
            switch (layoutParams.alignment) {
                case FILL:
                    child.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    );
                    break;
                case CENTER:
                    if (this.videoRatio < 0.001) {
                        // degenerate aspect ratio, give the video no size.
                        child.measure(
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
                        );
                    } else {
                        // scale the video to fit while keeping its ratio
                        int childW;
                        // The width is tried first. At 400 × 300 with a ratio of 1.778, the height
                        // comes to 224, which fits, giving 400 × 224. With a ratio of 0.5625, the
                        // height would be 711, so the child is fitted by height instead: floor(300
                        // × 0.5625) = 168 wide and 300 tall.
                        int childH = (int) Math.floor((double) width / this.videoRatio);
                        if (childH > height) {
                            childW = (int) Math.floor((double) height * this.videoRatio);
                            childH = height;
                        } else {
                            childW = width;
                        }
                        child.measure(
                                MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY)
                        );
                    }
                    break;
                case END:
                    child.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    );
                    break;
                default:
                    break;
            }
        }
    }

    // -
    // **********************************************************************************************
    // - EVENTS
    // **********************************************************************************************
    @Override
    public void onClick(View v) {
        try {
            // Each tap flips between pause and play. A tap that reaches play can still do nothing
            // when the view is not visible enough.
            if (this.playing) {
                this.pause();
            } else {
                this.play();
            }
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onClick", e);
            ErrorReporter.report("NativeAdVideoMediaView.onClick", e);
        }
    }

    @Override
    public void onPlayerReady(Player player) {
        try {
            double videoWidth = player.getVideoWidth();
            double videoHeight = player.getVideoHeight();
            // Width over height, compared with the stored ratio below.
            double ratio = videoWidth / videoHeight;

            // A tolerance of 0.001 avoids asking for a new layout over tiny floating-point
            // differences. The first ready event moves the ratio from 0 and triggers a layout.
            if (ratio < this.videoRatio - 0.001 || ratio > this.videoRatio + 0.001) {
                // video ratio has changed, update video ratio for layout.
                this.videoRatio = ratio;
                this.requestLayout();
            }

            // play checks visibility again. pendingPlay is cleared either way, so a request that
            // cannot run now is dropped instead of held for later.
            if (this.pendingPlay) this.play();
            this.pendingPlay = false;
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onPlayerReady", e);
            ErrorReporter.report("NativeAdVideoMediaView.onPlayerReady", e);
        }
    }

    @Override
    public void onPlayerPlaying() {
        try {
            // Reports a STARTED video event through the ad's tracker each time the player reports
            // playing.
            AdOptions options = new AdOptions(AdOptions.VideoEvent.STARTED);
            this.ad.videoEventTracker.track(options);
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onPlayerPlaying", e);
            ErrorReporter.report("NativeAdVideoMediaView.onPlayerPlaying", e);
        }
    }

    @Override
    public void onPlayerCompleted(Player player) {
        try {
            AdOptions options = new AdOptions(AdOptions.VideoEvent.COMPLETED);
            this.ad.videoEventTracker.track(options);
            // After COMPLETED is tracked, pause shows the thumbnail again and hides the controls.
            this.pause();
            player.setPlaying(false);
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onPlayerCompleted", e);
            ErrorReporter.report("NativeAdVideoMediaView.onPlayerCompleted", e);
        }
    }

    @Override
    public void onPlayerError(Player player, PlayerError error) {
        // Player errors go to the error reporter, tagged with the ad's URL, only when the config
        // allows reporting. Otherwise they are ignored.
        if (!this.config.reportErrors) return;
        ErrorReporter.report(error, Uri.parse(this.ad.getInfo().url), AdFormat.NATIVE, null, null);
    }

    @Override
    public void onVisibilityChanged(View view, boolean visible) {
        // The tracker may report other views, and only events for this view are handled.
        if (view != this) return;

        try {
            // Becoming visible starts playback only when playOnVisible is set. Becoming hidden
            // always pauses.
            if (this.options.playOnVisible && visible) {
                this.play();
            } else if (!visible) {
                this.pause();
            }
        } catch (Throwable e) {
            Logger.error("NativeAdVideoMediaView.onVisibilityChanged", e);
            ErrorReporter.report("NativeAdVideoMediaView.onVisibilityChanged", e);
        }
    }

    /**
     * Tells onMeasure and onLayout how each child is sized and placed.
     */
    enum AlignmentMode {
        CENTER,
        FILL,
        END
    }

    /**
     * Every child must carry these params, because onMeasure and onLayout cast to this type.
     */
    static final class MediaLayoutParams extends LayoutParams {

        public AlignmentMode alignment;

        public MediaLayoutParams(AlignmentMode alignment) {
            // The 0 × 0 size passed to the parent constructor plays no part in sizing, since
            // onMeasure computes each child's size from its alignment.
            super(0, 0);
            this.alignment = alignment;
        }
    }
}

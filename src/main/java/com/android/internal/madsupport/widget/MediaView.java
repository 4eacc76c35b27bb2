/*
 * Shows an ad's media either as a still bitmap or as an ExoPlayer video, picked by what the ad
 * offers and by a coin flip made once per view. bindAd picks the mode; for video it wires the mute
 * toggles and calls startPlayer, which reuses or creates the player, starts muted and plays at
 * once. Setup failures and playback errors fall back to the image. The player is released when the
 * view detaches or when a later bind picks the image. Finished video is paused and rewound to the
 * start rather than looped.
 */
package com.android.internal.madsupport.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Random;

import com.aldaren.s2quotes.textonphoto.R;

public class MediaView extends FrameLayout {

    private View playerContainer;
    private ImageView adImageView;
    private PlayerView playerView;
    private View volumeUpView;
    private View volumeOffView;
    private boolean useVideo;

    private SimpleExoPlayer player;
    private NativeMAdDetails adDetails;

    /**
     * Attached to the volume-up icon: tapping it silences the player and swaps to the volume-off
     * icon, and unmuteListener does the reverse.
     */
    private OnClickListener muteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(0f);
                    v.setVisibility(GONE);
                    volumeOffView.setVisibility(VISIBLE);
                } catch (Throwable ignored) {
                }
            }
        }
    };

    private OnClickListener unmuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                try {
                    player.setVolume(1f);
                    v.setVisibility(GONE);
                    volumeUpView.setVisibility(VISIBLE);
                } catch (Throwable ignored) {
                }
            }
        }
    };

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.mad_media_view, this);
        // Decided once per view, so rebinding the same view keeps the same choice.
        useVideo = new Random().nextBoolean();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    void bindAd(Bitmap bitmap, NativeMAdDetails adDetails) {
        this.adDetails = adDetails;
        adImageView = findViewById(R.id.mad_ad_image);
        playerContainer = findViewById(R.id.mad_child_player_view);
        // Video is used when the ad has video and either there is no bitmap or the coin flip chose
        // video. For example, a bitmap with video and useVideo false shows the image, while a
        // missing bitmap with video plays the video regardless of the flip. hasVideo is always
        // called, so adDetails must not be null.
        if ((bitmap == null || !adDetails.hasVideo() || !useVideo)
                && (bitmap != null || !adDetails.hasVideo())) {
            adImageView.setVisibility(VISIBLE);
            playerContainer.setVisibility(GONE);
            // A player left from an earlier video ad would go on playing unseen.
            releasePlayer();
        } else {
            // The player views are looked up only on the video path, so startPlayer, the mute
            // listeners and showFallbackImage depend on this bind having run first.
            playerView = findViewById(R.id.mad_player_view);
            volumeUpView = findViewById(R.id.mad_volume_up);
            volumeOffView = findViewById(R.id.mad_volume_off);
            volumeUpView.setOnClickListener(muteListener);
            volumeOffView.setOnClickListener(unmuteListener);

            adImageView.setVisibility(GONE);
            playerContainer.setVisibility(VISIBLE);

            startPlayer();
        }
        // The bitmap is set in both modes so showFallbackImage has a picture to reveal; with no
        // bitmap the image view is hidden instead.
        if (bitmap != null) {
            adImageView.setImageBitmap(bitmap);
        } else {
            adImageView.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (adImageView != null) {
            adImageView.setOnClickListener(listener);
        }
    }

    private void startPlayer() {
        // Any Throwable during setup shows the image instead. The existing player is kept across
        // binds, and the new track selector is used only when a player is first created.
        try {
            Context context = getContext();

            // Track selector that selects tracks provided by the player.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            // Build the player.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                player.addListener(new PlayerEventListener());
            }
            // Keeps the last frame on screen when the player is reset or prepared again instead of
            // clearing the view.
            playerView.setKeepContentOnPlayerReset(true);
            playerView.setPlayer(player);

            // The user agent built from the app and "exo-player" is sent by the data source when
            // it fetches the video URL.
            String userAgent = Util.getUserAgent(context, "exo-player");
            ExtractorMediaSource mediaSource =
                    new ExtractorMediaSource
                            .Factory(new DefaultDataSourceFactory(
                            context, userAgent))
                            .createMediaSource(Uri.parse(adDetails.getVideoUrl()));

            // Prepare with player.
            player.setVolume(0f);
            // Volume is set to 0 before prepare, so playback always starts muted, with the
            // volume-off icon.
            volumeUpView.setVisibility(GONE);
            volumeOffView.setVisibility(VISIBLE);
            // Preparing and then setting play-when-ready starts playback as soon as enough is
            // buffered.
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        } catch (Throwable ignored) {
            showFallbackImage();
        }
    }


    void releasePlayer() {
        // The field is cleared only after release succeeds, so the next startPlayer builds a fresh
        // player.
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Throwable ignored) {
            }
        }
    }

    long getPositionMs() {
        // Returns 0 when there is no player or the query throws.
        try {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } catch (Throwable ignored) {

        }
        return 0;
    }

    void pausePlayer() {
        try {
            // Pauses only a player that is set to play; it is not released and can be resumed by
            // setting play-when-ready again.
            if (player != null && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        } catch (Throwable ignored) {
        }
    }

    private void showFallbackImage() {
        // Does nothing until bindAd has found both views.
        if (adImageView != null && playerContainer != null) {
            try {
                adImageView.setVisibility(VISIBLE);
                playerContainer.setVisibility(GONE);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reacts only to errors, which show the image, and to the end of playback; the other callbacks
     * do nothing.
     */
    class PlayerEventListener implements Player.EventListener {

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            showFallbackImage();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end, the video is paused and sought back to 0, so it rests at the start
            // instead of looping; the mute state and icons are left as they were.
            if (Player.STATE_ENDED == playbackState) {
                try {
                    player.setPlayWhenReady(false);
                    player.seekTo(0L);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

    }
}

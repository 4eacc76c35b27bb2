/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), whose served versions lack the members that
 * MediaView calls. Only those members; the player decodes nothing, so a prepared source reports a
 * playback error and MediaView shows the ad image instead.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private float volume = 1f;
    private long positionMs;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** No decoder here: the listeners hear a playback error and the player goes idle. */
    public void prepare(MediaSource mediaSource) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException error = new ExoPlaybackException("no decoder in this stand-in");
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerError(error);
                    listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}

/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), whose served versions lack the members that
 * MediaView calls. Only those members; the player decodes nothing, so a prepared source reports a
 * playback error and MediaView shows the ad image instead.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}

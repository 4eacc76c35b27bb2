/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), whose served versions lack the members that
 * MediaView calls. Only those members; the player decodes nothing, so a prepared source reports a
 * playback error and MediaView shows the ad image instead.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

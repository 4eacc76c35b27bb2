/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), whose served versions lack the members that
 * MediaView calls. Only those members; the player decodes nothing, so a prepared source reports a
 * playback error and MediaView shows the ad image instead.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** The view that a player draws into; this one draws nothing, as the player decodes nothing. */
public class PlayerView extends FrameLayout {
    private Player player;
    private boolean keepContentOnPlayerReset;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        this.keepContentOnPlayerReset = keepContentOnPlayerReset;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}

/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

/** Ad placements of the app screens. */
public final class AdConstants {
    public static final int EMPTY_ALBUM = 3;

    private AdConstants() {
    }
}

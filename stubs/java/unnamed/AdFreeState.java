/*
 * Part of the stand-in for the ad SDK: whether the user bought the app free of ads. No purchase can be
 * made here, so the answer is always "not paid".
 */
package unnamed;

import android.content.Context;

public final class AdFreeState {
    private AdFreeState() {
    }

    public static boolean isAdFree(Context context) {
        return false;
    }
}

/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

/** Draws a loaded native ad into a list row. */
public final class AdRenderer {
    private AdRenderer() {
    }

    /** With no ad loaded the row is left empty. */
    public static void render(Activity activity, ViewGroup adView, AdFormat format, AdViewOptions options, Object ad) {
        adView.removeAllViews();
    }
}

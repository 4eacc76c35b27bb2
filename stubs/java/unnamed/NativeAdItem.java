/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

import android.view.ViewGroup;

/** A list entry that shows a native ad: the list hands it the row's container to fill. */
public interface NativeAdItem {
    void bindAd(ViewGroup adView, int position);
}

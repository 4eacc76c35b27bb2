/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): binds the views of a
 * native ad or of the app's house promo that stands in its place.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class AdViewBinder {
    private AdViewBinder() {
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(android.text.TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void setRating(RatingBar view, float rating) {
        if (view != null) {
            view.setRating(rating);
        }
    }

    /**
     * Hands the ad's views to the ad network, which counts their clicks. A house promo has no ad data
     * and handles its own clicks; the stand-in network counts nothing.
     */
    public static void registerViews(NativeAdData adData, ViewGroup adView, ImageView icon, TextView title,
                                     View media, View body, TextView store, View price, TextView social,
                                     TextView callToAction) {
    }
}

/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

/** How a native ad is drawn in a list row. */
public class AdViewOptions {
    private int iconSize;
    private boolean showMedia;
    private int mediaHeight;

    public AdViewOptions setIconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public AdViewOptions setShowMedia(boolean showMedia) {
        this.showMedia = showMedia;
        return this;
    }

    public AdViewOptions setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
        return this;
    }
}

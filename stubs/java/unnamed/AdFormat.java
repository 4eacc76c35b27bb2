/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

/** The sizes of a native ad. */
public enum AdFormat {
    NATIVE_MEDIUM, NATIVE_LARGE
}

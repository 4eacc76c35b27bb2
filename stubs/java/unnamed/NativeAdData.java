/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

/** The data of a loaded native ad; none is ever loaded. */
public class NativeAdData {
}

/*
 * Part of the stand-in for the ad SDK (see com.android.appsupport.internal.ads): its native-ad
 * helpers, which the app names in package unnamed. No native ad is ever loaded.
 */
package unnamed;

/** What a native ad request asks for; the app asks with the defaults. */
public class AdRequestOptions {
}

/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

/** The SDK's ad cache. The stand-in loads no ad, so there is nothing to release. */
public final class AdManager {
    private AdManager() {
    }

    public static void release() {
    }
}

/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

import android.view.ViewGroup;

/** Told how the load of a native ad into a container ended. */
public interface AdLoadListener {
    void onAdFailed(ViewGroup adView, String message);

    void onAdLoaded(ViewGroup adView, Object adData);
}

/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads.activity;

import com.android.appsupport.internal.ads.AdProvider;

import java.util.Arrays;
import java.util.List;

/** The activity base of the SDK for a splash screen that may show an ad before the app goes on. */
public class SplashAdActivity extends AdActivity {
    /** Called when the splash ad step is over. */
    protected void onAdFinished() {
    }

    /** The ad networks that the splash asks, in order. */
    protected List<AdProvider> getAdProviders() {
        return Arrays.asList(AdProvider.values());
    }
}

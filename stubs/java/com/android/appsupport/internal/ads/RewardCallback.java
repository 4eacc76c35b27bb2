/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

/** Told how a rewarded ad ended. */
public abstract class RewardCallback {
    public abstract void onCancelled();

    public void onAdShown() {
    }

    public abstract void onRewarded(String type, String amount);
}

/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

/** Why an ad could not be shown. */
public enum AdState {
    NOT_READY
}

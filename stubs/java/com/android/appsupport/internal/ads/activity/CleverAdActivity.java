/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads.activity;

/** The activity base of the SDK for screens that show ads now and then. */
public class CleverAdActivity extends AdActivity {
}

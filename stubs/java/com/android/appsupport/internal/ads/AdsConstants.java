/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads;

/** Ad placements, and the link of the privacy policy (the page of the content server on this machine). */
public final class AdsConstants {
    public static final int BACK_AD_OFFSET = 1;
    public static final int BACK_PRESS_AD = 2;
    public static final String PRIVACY_POLICY_URL = "http://127.0.0.1:8731/privacy_policy.html";

    private AdsConstants() {
    }
}

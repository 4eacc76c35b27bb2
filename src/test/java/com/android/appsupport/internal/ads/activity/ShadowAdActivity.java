package com.android.appsupport.internal.ads.activity;

import com.android.appsupport.internal.ads.AdFailureListener;
import com.android.appsupport.internal.ads.AdNotReadyListener;
import com.android.appsupport.internal.ads.RewardCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Lets a test make the ad stand-in reward, or say yes to an ad (registered in robolectric.properties).
 * Unless a test sets {@link #rewardReady} or {@link #adChance}, the stand-in's own code runs: no ad is
 * ready and nothing is rewarded.
 */
@Implements(AdActivity.class)
public class ShadowAdActivity extends ShadowActivity {
    /** When true, a rewarded ad shows and rewards at once; TestHelper clears it after each test. */
    public static boolean rewardReady;

    /** When true, a screen that asks whether to show an ad now is told yes; TestHelper clears it. */
    public static boolean adChance;

    @RealObject
    private AdActivity realActivity;

    @Implementation
    protected boolean shouldShowAd(int percent, int interval) {
        return adChance || reflector(AdActivityReflector.class, realActivity).shouldShowAd(percent, interval);
    }

    @Implementation
    protected void showRewardedAd(RewardCallback callback, AdFailureListener listener) {
        if (rewardReady) {
            reward(callback);
        } else {
            reflector(AdActivityReflector.class, realActivity).showRewardedAd(callback, listener);
        }
    }

    @Implementation
    protected void showRewardAd(RewardCallback callback, AdNotReadyListener listener) {
        if (rewardReady) {
            reward(callback);
        } else {
            reflector(AdActivityReflector.class, realActivity).showRewardAd(callback, listener);
        }
    }

    private static void reward(RewardCallback callback) {
        callback.onAdShown();
        callback.onRewarded("reward", "1");
    }

    @ForType(AdActivity.class)
    interface AdActivityReflector {
        @Direct
        void showRewardedAd(RewardCallback callback, AdFailureListener listener);

        @Direct
        void showRewardAd(RewardCallback callback, AdNotReadyListener listener);

        @Direct
        boolean shouldShowAd(int percent, int interval);
    }
}

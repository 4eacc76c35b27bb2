/*
 * Stand-in for the ad SDK (com.android.appsupport.internal.ads), which no registry serves. It never
 * has an ad: loads report failure, a call that shows an ad and then goes on goes straight on, and a
 * rewarded ad never rewards.
 */
package com.android.appsupport.internal.ads.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdAction;
import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdCompleteCallback;
import com.android.appsupport.internal.ads.AdFailureListener;
import com.android.appsupport.internal.ads.AdLoadListener;
import com.android.appsupport.internal.ads.AdNotReadyListener;
import com.android.appsupport.internal.ads.AdProvider;
import com.android.appsupport.internal.ads.AdState;
import com.android.appsupport.internal.ads.AdUnit;
import com.android.appsupport.internal.ads.NativeAdCallback;
import com.android.appsupport.internal.ads.OnReadyCallback;
import com.android.appsupport.internal.ads.RewardCallback;

import java.util.List;

import unnamed.AdRequestOptions;

/** The activity base of the SDK: the ad steps of a screen. */
public class AdActivity extends AppCompatActivity {
    static final String NO_AD = "no ad is available";

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final Handler handler = mainHandler;

    /** An ARGB colour that the app gives its dialogs; the stand-in leaves dialogs as they are. */
    public int getThemeId() {
        return 0;
    }

    public void applyDialogTheme(AlertDialog dialog, int themeColor) {
    }

    /** Starts the ad setup: the configs load off the main thread, then are checked on it. */
    protected void initAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfigs();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            checkAdConfig();
                        }
                    }
                });
            }
        }).start();
    }

    /** Runs off the main thread. */
    protected void loadConfigs() {
    }

    /** Runs on the main thread after loadConfigs. */
    protected void checkAdConfig() {
    }

    protected void releaseAds() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Whether any of the texts is null or empty. */
    protected boolean isAnyEmpty(String[] texts) {
        for (String text : texts) {
            if (text == null || text.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ignored) {
        }
    }

    /** Loads a native ad into the container of that id; no ad comes, so the callback hears it. */
    protected void attachAdView(int containerId, final NativeAdCallback callback) {
        final ViewGroup container = findViewById(containerId);
        if (container != null && callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdUnavailable(container, NO_AD);
                }
            });
        }
    }

    protected void attachAdView(int containerId) {
        attachAdView(containerId, null);
    }

    protected void bindAdView(int containerId, NativeAdCallback callback) {
        attachAdView(containerId, callback);
    }

    protected void loadAdView(int containerId) {
        attachAdView(containerId, null);
    }

    public void loadNativeAdLarge(ViewGroup adView, AdRequestOptions options, AdLoadListener listener) {
        reportLoadFailure(adView, listener);
    }

    public void loadNativeAdMedium(ViewGroup adView, AdRequestOptions options, AdLoadListener listener) {
        reportLoadFailure(adView, listener);
    }

    private void reportLoadFailure(final ViewGroup adView, final AdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(adView, NO_AD);
            }
        });
    }

    /** Fades a newly loaded ad in. */
    public void animateAdView(View adView) {
        adView.setAlpha(0f);
        adView.animate().alpha(1f).setDuration(300).start();
    }

    /** Loads the ads of the given networks, showing one if it comes; none comes. */
    protected void loadAds(OnReadyCallback callback, List<AdProvider> providers) {
        callback.onReady();
    }

    /** Whether the screen should show an ad now: only when one is ready, and none ever is. */
    protected boolean shouldShowAd(int percent, int interval) {
        return false;
    }

    /** Picks the ad placement of a step from a chance; with no ad ready no placement is picked. */
    public int pickAdChance(int range, int chance) {
        return 0;
    }

    public boolean isExitAdReady() {
        return false;
    }

    public void showExitAd() {
        finish();
    }

    public void showAd(int placement) {
    }

    public void showBackAd(int placement) {
        finish();
    }

    public void finishWithAd(int placement) {
        finish();
    }

    public void closeWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public void runAfterAd(AdCallback callback) {
        callback.onAdFinished();
    }

    public void runAfterAd(AdCallback callback, int placement) {
        callback.onAdFinished();
    }

    public void runAfterAd(OnReadyCallback callback) {
        callback.onReady();
    }

    public void runAfterAd(AdAction action) {
        action.run();
    }

    public void runWithAd(AdAction action) {
        action.run();
    }

    public void runWithAdChance(AdAction action, int placement) {
        action.run();
    }

    public void showInterstitialThen(OnReadyCallback callback) {
        callback.onReady();
    }

    public void showAdThen(AdCompleteCallback callback) {
        callback.onComplete();
    }

    /** A rewarded ad: none is ever ready, so the callback is never rewarded. */
    public void showRewardedAd(RewardCallback callback, AdFailureListener listener) {
        listener.onAdFailed(AdUnit.REWARDED, NO_AD);
    }

    public void showRewardAd(RewardCallback callback, AdNotReadyListener listener) {
        listener.onAdNotReady(AdState.NOT_READY, NO_AD);
    }
}

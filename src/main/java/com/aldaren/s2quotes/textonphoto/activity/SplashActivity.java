/*
 * First screen. It shows the version text, then either opens the main menu at once or, after a
 * delay, asks the ad base class to load a splash ad and opens the menu when ready. Ads are
 * considered when a saved preference flag is set or a network is available, and shouldShowAd must
 * also agree. goToMainMenu finishes this activity before starting the menu, so the splash does not
 * stay in the back stack.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdProvider;
import com.android.appsupport.internal.ads.OnReadyCallback;
import com.android.appsupport.internal.ads.activity.SplashAdActivity;
import com.aldaren.s2quotes.textonphoto.R;

import java.util.Arrays;
import java.util.List;

import unnamed.ActivityUtils;
import unnamed.NetworkChecker;
import unnamed.PrefsHelper;

public class SplashActivity extends SplashAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView appVersion = findViewById(R.id.app_version);
        appVersion.setText("v1.2.0");

        boolean splashAdShown = PrefsHelper.getBoolean(this, "SPLASH_AD", false);
        boolean showAds = splashAdShown || NetworkChecker.isAvailable(this);

        // When ads are considered and shouldShowAd agrees, the delayed path runs
        // requestSplashAdRunnable after 6000 ms. Otherwise the menu opens immediately.
        if (showAds && shouldShowAd(50, 4)) {
            handler.postDelayed(requestSplashAdRunnable, 6000);
        } else {
            goToMainMenu();
        }
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
    }

    @Override
    protected List<AdProvider> getAdProviders() {
        // Providers handed to the base class, in the order given.
        return Arrays.asList(AdProvider.ADM, AdProvider.FAN, AdProvider.MAD);
    }

    /**
     * When the delayed post fires, the activity may already be closed, so the request runs only if
     * it is still usable; any exception from the request is swallowed.
     */
    private final Runnable requestSplashAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ActivityUtils.isActivityUnavailable(SplashActivity.this)) {
                try {
                    requestSplashAd();
                } catch (Exception ignored) {
                }
            }
        }
    };

    private void goToMainMenu() {
        try {
            finish();
            startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
        } catch (Throwable ignored) {
        }
    }

    private void requestSplashAd() {
        // onReady opens the main menu; onAdShown writes the preference read in onCreate for later
        // launches. This request names only two providers.
        loadAds(new OnReadyCallback() {
            @Override
            public void onReady() {
                goToMainMenu();
            }

            @Override
            public void onAdShown() {
                PrefsHelper.putString(SplashActivity.this, "SPLASH_AD", "true");
            }
        }, Arrays.asList(AdProvider.FAN, AdProvider.MAD));
    }
}

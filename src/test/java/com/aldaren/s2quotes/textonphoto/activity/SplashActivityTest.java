/*
 * Launches the splash screen through the manifest's launch intent and checks when it opens the
 * main menu. In the plain online case it opens at once; on the ad path it opens after a delay of
 * between five and six seconds. The ad path is taken online when the static ad-chance flag is set,
 * and offline only when a stored splash-ad preference says so. Time moves forward by idling the
 * main looper. Finishing the splash before the delay drops the pending start.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.android.appsupport.internal.ads.activity.ShadowAdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import unnamed.PrefsHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    /** Starts the app as the launcher does, through the manifest. */
    private SplashActivity launch() {
        // Resolving through the package manager checks that the manifest declares SplashActivity
        // as the launcher entry, not just that the class can start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private void goOffline() {
        // A null active network is how the connectivity shadow reports that there is no
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void assertOpensMainMenu(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineSplashOpensMainMenuAtOnce() {
        SplashActivity splash = launch();
        assertOpensMainMenu(splash);
    }

    /** Online, with the ad's chance saying yes: the ad path, then the main menu after its delay. */
    private static void assertTakesTheAdPath(SplashActivity splash) {
        // Five seconds in, the main menu must not have started and the splash is still open. One
        // more second passes the delay, so the delay lies between five and six seconds.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertOpensMainMenu(splash);
    }

    @Test
    public void splashWhoseAdChanceSaysYesTakesTheAdPathAndOpensMainMenuAfterItsDelay() {
        ShadowAdActivity.adChance = true;
        assertTakesTheAdPath(launch());
        assertFalse("no splash ad was shown", PrefsHelper.getBoolean(context, "SPLASH_AD", false));
    }

    @Test
    public void offlineOnlyTheStoredSplashAdFlagTurnsAdsOn() {
        ShadowAdActivity.adChance = true;
        goOffline();
        assertOpensMainMenu(launch());

        // The flag is stored as the string "true", and with it the splash takes the ad path even
        // without a network.
        PrefsHelper.putString(context, "SPLASH_AD", "true");
        assertTakesTheAdPath(launch());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() {
        ShadowAdActivity.adChance = true;
        SplashActivity splash = launch();
        // Finishing before the delay must drop the pending start, so six idle seconds later
        // nothing has been launched.
        splash.finish();
        shadowOf(getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

/*
 * Exercises behaviour the main menu takes from SuperActivity, on a menu started fresh before each
 * test. It covers the house promo that fills the native-ad slot when no ad comes, the exit dialog
 * that asks for a rating, and the watch-ad dialog that guards locked content. Results are read
 * from the menu's shadow, the latest dialog and the latest toast. The watch-ad tests pass an
 * Outcome that records which callback fired.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.android.appsupport.internal.ads.RewardCallback;
import com.android.internal.madsupport.widget.BaseAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;

import static com.aldaren.s2quotes.textonphoto.TestHelper.click;
import static com.aldaren.s2quotes.textonphoto.TestHelper.latestAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SuperActivity's ad fallbacks and dialogs, on the main menu that the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class SuperActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainMenuActivity menu;

    @Rule
    public final TestHelper helper = new TestHelper();

    @Before
    public void setUp() {
        menu = TestHelper.startMainMenu();
    }

    /**
     * Reads a dialog's body text through the platform's message id.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the data of the next started activity as a string, or null when nothing started or
     * the intent carried no data. A missing intent then fails the assertion instead of throwing.
     */
    private String nextStartedData() {
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null || next.getData() == null ? null : next.getData().toString();
    }

    @Test
    public void housePromoShowsInPlaceOfTheMissingNativeAdAndItsAdChoicesIconOpensItsDialog() {
        ViewGroup adParent = menu.findViewById(R.id.parent_ad_view);
        // With no native ad available, the slot holds exactly one view: the house promo.
        assertEquals(1, adParent.getChildCount());
        BaseAdView promo = (BaseAdView) adParent.getChildAt(0);
        assertFalse(((TextView) promo.findViewById(R.id.native_ad_title)).getText().toString().isEmpty());
        TextView callToAction = promo.findViewById(R.id.native_ad_call_to_action);
        assertEquals(menu.getString(R.string.label_button_install_app), callToAction.getText().toString());
        assertEquals(View.GONE, promo.findViewById(R.id.native_ad_store).getVisibility());
        assertEquals(4.5f, ((RatingBar) promo.findViewById(R.id.native_ad_stars)).getRating(), 0f);

        // The promoted app is not installed: its link opens.
        callToAction.performClick();
        // Only the store-details part of the link is checked, so the test does not depend on which
        // app the promo picked.
        assertTrue(nextStartedData().contains("details?id="));

        // The ad-choices icon is the last child, over the promo.
        promo.getChildAt(promo.getChildCount() - 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.mad_ad_cta).performClick();
        // Tapping the call to action inside that dialog also dismisses it.
        assertFalse(dialog.isShowing());

        // A second fallback replaces the promo instead of stacking another.
        menu.nativeAdListener.onAdUnavailable(adParent, "no ad");
        assertEquals(1, adParent.getChildCount());
    }

    /** Shows the rating exit dialog, lets the user give the rating (none when null) and taps rate. */
    private void rateOnExit(Float userRating) {
        menu.showExitDialog();
        AlertDialog dialog = latestAlert();
        RatingBar bar = dialog.findViewById(R.id.rating_bar);
        bar.setRating(2f); // set by code, not by the user: not kept
        if (userRating != null) {
            // Calling the listener with fromUser set to true is what makes the rating count as the
            // user's.
            bar.getOnRatingBarChangeListener().onRatingChanged(bar, userRating, true);
        }
        // The positive button acts on the rating that was kept.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void ratingExitDialogMailsLowRatingsAndSendsOthersToTheStore() {
        // The flag is stored before any exit dialog opens, so the dialog checked below is the one
        // with the rating bar.
        PrefsHelper.putString(context, "EXIT_APP_RATING", "true");

        // A rating of 3.5 is mailed while 4 goes to the store, so the cut between low and high
        // lies in between. With no user rating the store is chosen too, which shows the 2 set by
        // code is not treated as low.
        rateOnExit(3.5f);
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(menu.getString(R.string.app_name)));

        rateOnExit(4f);
        assertEquals("market://details?id=" + context.getPackageName(), nextStartedData());

        rateOnExit(null);
        assertEquals("market://details?id=" + context.getPackageName(), nextStartedData());

        // The negative button leaves without rating and finishes the menu.
        menu.showExitDialog();
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(menu.isFinishing());
    }

    /** Records what a watch-ad dialog tells its callback. */
    private static class Outcome extends RewardCallback {
        boolean cancelled;
        boolean rewarded;

        @Override
        public void onCancelled() {
            cancelled = true;
        }

        @Override
        public void onRewarded(String type, String amount) {
            rewarded = true;
        }
    }

    /**
     * Opens the watch-ad dialog with the sticker-unlock layout and returns its decor view, where
     * the buttons are looked up.
     */
    private View watchAdDialog(Outcome outcome) {
        menu.showWatchAdDialog(R.layout.layout_unlock_sticker, outcome);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void watchAdDialogReportsAdNotReadyAndLeavesContentLocked() {
        Outcome outcome = new Outcome();
        // No ad is ready, so tapping watch shows a second alert instead of calling back.
        watchAdDialog(outcome).findViewById(R.id.btn_watch).performClick();

        AlertDialog notReady = latestAlert();
        assertTrue(notReady.isShowing());
        assertEquals(menu.getString(R.string.dialog_message_ad_not_ready), message(notReady));
        // Neither callback fires while the ad is not ready, so the caller's content stays locked.
        assertFalse(outcome.rewarded);
        assertFalse(outcome.cancelled);

        Outcome cancelled = new Outcome();
        watchAdDialog(cancelled).findViewById(R.id.btn_cancel).performClick();
        // Cancel reports onCancelled and not onRewarded.
        assertTrue(cancelled.cancelled);
        assertFalse(cancelled.rewarded);
    }

    @Test
    public void watchAdDialogOfflineShowsTheDownloadErrorAndAsksNoAd() {
        // The connection is dropped before the dialog opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Outcome outcome = new Outcome();
        View dialog = watchAdDialog(outcome);
        Dialog watchDialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_watch).performClick();

        assertEquals(menu.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        // No not-ready alert follows: the latest dialog is still the watch-ad dialog, so offline
        // the readiness alert is not reached.
        assertEquals(watchDialog, ShadowDialog.getLatestDialog());
        assertFalse(outcome.rewarded);
    }
}

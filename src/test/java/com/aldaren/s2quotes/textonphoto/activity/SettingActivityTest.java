/*
 * Taps each row of the settings screen and checks the intent it starts, then follows the about row
 * into AboutActivity to check its feedback mail and that back closes it.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final TestHelper helper = new TestHelper();

    /**
     * Clicks the view with that id and returns the activity started next, or null if none. Each
     * call consumes one started intent, so calls must follow the click order.
     */
    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowSendsItsIntent() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("market://details?id=com.aldaren.s2quotes.textonphoto", click(activity, R.id.ll_rate).getDataString());
        // The share row starts a chooser, so the share text sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = click(activity, R.id.ll_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.aldaren.s2quotes.textonphoto",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://127.0.0.1:8731/privacy_policy.html", click(activity, R.id.ll_privacy).getDataString());
        assertEquals("market://search?q=pub:Aldaren", click(activity, R.id.ll_more_app).getDataString());

        Intent about = click(activity, R.id.ll_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the very intent the row started, so any extras the
        // settings screen put on it reach AboutActivity.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutActivity.findViewById(R.id.btnFeedback).performClick();
        Intent mail = shadowOf(aboutActivity).getNextStartedActivity();
        assertEquals("feedback@example.com", mail.getDataString());
        // Only the start of the subject is fixed: app name and version followed by an opening
        // bracket. The text after the bracket is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Text on Photo1.2.0: ["));
        aboutActivity.onBackPressed();
        assertTrue(aboutActivity.isFinishing());
    }
}

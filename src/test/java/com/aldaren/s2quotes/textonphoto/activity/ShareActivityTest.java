/*
 * Drives the share screen for one image file. A share button whose target package is absent only
 * shows a toast, and one whose package is installed starts a chooser wrapping a send intent aimed
 * at that package, with the file as its stream. The generic button leaves the package unset. Taps
 * on the rating bar send a low rating to a mail intent and a high one to the store page, and a
 * path to a missing file makes the screen finish during setup.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.RatingBar;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    @Test
    public void buttonsShareTheFileOrSayTheAppIsMissingAndTheRatingMailsOrOpensTheStore() throws Exception {
        // An empty file is created so the path passed in exists; with a missing path the screen
        // finishes, as the second test shows.
        File file = new File(app.getCacheDir(), "IMG_1.jpg");
        new FileOutputStream(file).close();
        // Only this package is installed, so of the two named share targets just one is present.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("KEY_FILE_PATH", file.getPath())).setup().get();

        share.findViewById(R.id.btn_share_fb).performClick();
        assertEquals("FaceBook is not installed", ShadowToast.getTextOfLatestToast());
        // No chooser is started when the target package is missing.
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.btn_share_twitter).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.btn_share_more).performClick();
        // The generic share also goes through a chooser, but its send intent names no package, so
        // any share target can answer it.
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());

        RatingBar rating = share.findViewById(R.id.rating_bar);
        // Tapping at half the bar's width sets about half of the stars, a rating low enough to be
        // mailed rather than sent to the store.
        tap(rating, rating.getWidth() * 0.5f, rating.getHeight() / 2f);
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.app_name)));
        // Two pixels inside the right edge sets the top rating, which goes to the store page
        // instead.
        tap(rating, rating.getWidth() - 2f, rating.getHeight() / 2f);
        assertEquals("market://details?id=com.aldaren.s2quotes.textonphoto", shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnExistingFileTheScreenCloses() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("KEY_FILE_PATH", "/no/such/file.jpg")).setup().get();
        // setup() still returns the activity, but by then the activity has already called finish()
        // on itself.
        assertTrue(share.isFinishing());
    }
}

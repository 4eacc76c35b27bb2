/*
 * Drives the crop screen under Robolectric. open writes a two-colour PNG, starts the activity with
 * its path under KEY_DATA_RESULT and waits until the crop view can produce a bitmap. Each test
 * then picks ratios, a shape or a rotation before done, which must finish the activity with
 * RESULT_OK and a result intent holding the saved file's path and a KEY_CROP_TYPE flag. The tests
 * decode that file and check its size and colours. whole reads the full picture through the
 * "Original" ratio, so sizes are compared with the picture as loaded rather than with 200x100.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static com.aldaren.s2quotes.textonphoto.TestHelper.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    /**
     * Application context of the test run; the picture written under its files directory is read
     * back by the activity under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    /** Opens the crop screen on a 200x100 picture, blue left half, red right half, and waits until the picture is in it. */
    private CropImageActivity open() throws Exception {
        File picture = writePng(new File(context.getFilesDir(), "picture.png"), 200, 100, Color.BLUE, Color.RED);
        // KEY_DATA_RESULT carries the input path here and, in the result intent, the path of the
        // cropped file.
        Intent intent = new Intent(context, CropImageActivity.class).putExtra("KEY_DATA_RESULT", picture.getPath());
        final CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        final CropImageView view = activity.findViewById(R.id.crop_image_view);
        // Ratio clicks or done before the view holds a bitmap would have no picture to act on, so
        // this polls until getCroppedImage returns non-null.
        waitFor(() -> view.getCroppedImage() != null);
        return activity;
    }

    /**
     * Clicks the ratio item whose desc text equals label exactly, and throws AssertionError when
     * no laid-out item matches.
     */
    private static void pickRatio(CropImageActivity activity, String label) {
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        // A RecyclerView creates child views only for items inside its laid-out bounds, so a wide
        // manual layout lets the loop below reach the ratio items.
        ratios.measure(0, 0);
        ratios.layout(0, 0, 4000, 100);
        for (int i = 0; i < ratios.getChildCount(); i++) {
            View item = ratios.getChildAt(i);
            if (label.contentEquals(((android.widget.TextView) item.findViewById(R.id.desc)).getText())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no ratio " + label);
    }

    /**
     * Closes the stream even when decoding throws; BitmapFactory returns null for data it cannot
     * decode.
     */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The picture as the screen holds it (loaded to fit the display): the window of "Original". */
    private static Bitmap whole(CropImageActivity activity) {
        pickRatio(activity, "Original");
        return ((CropImageView) activity.findViewById(R.id.crop_image_view)).getCroppedImage();
    }

    /** Taps done and waits for the result; returns the result intent. */
    private static Intent done(final CropImageActivity activity) throws Exception {
        // clickMenuItem goes through the activity's options-item handling, as a tap on done would.
        shadowOf(activity).clickMenuItem(R.id.menu_action_done);
        // The result may be set later, so the result code and intent are read only once the
        // activity is finishing.
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void opensOnTheMarked1To1AndReturnsTheSquareAsCropedJpg() throws Exception {
        // No ratio or shape is picked, so the defaults are what get saved. The fallback true means
        // the next assertion passes only if the activity really put false.
        Intent result = done(open());
        assertFalse(result.getBooleanExtra("KEY_CROP_TYPE", true));
        String path = result.getStringExtra("KEY_DATA_RESULT");
        assertTrue(path.endsWith("croped.jpg"));
        // The middle square of the 2:1 picture: blue on the left, red on the right.
        Bitmap cropped = decode(path);
        assertEquals(cropped.getHeight(), cropped.getWidth());
        // Sampling at a quarter and three quarters of the width on the middle row lands on the
        // blue and red halves of a middle square; thresholds instead of exact colours allow for
        // JPEG compression.
        int left = cropped.getPixel(cropped.getWidth() / 4, cropped.getHeight() / 2);
        int right = cropped.getPixel(cropped.getWidth() * 3 / 4, cropped.getHeight() / 2);
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 50 && Color.red(right) > 200 && Color.blue(right) < 50);
    }

    @Test
    public void rotatedOvalCropReturnsCropedPngWithTransparentCorners() throws Exception {
        CropImageActivity activity = open();
        // Read before the turn, so its width and height are the unrotated picture's.
        Bitmap picture = whole(activity);
        activity.findViewById(R.id.navigation_rotate).performClick();
        activity.findViewById(R.id.navigation_crop_oval).performClick();

        Intent result = done(activity);
        // Fallback false, so only an explicit true passes; here true goes with the oval shape and
        // a .png file.
        assertTrue(result.getBooleanExtra("KEY_CROP_TYPE", false));
        String path = result.getStringExtra("KEY_DATA_RESULT");
        assertTrue(path.endsWith("croped.png"));
        Bitmap cropped = decode(path);
        // Turned a quarter clockwise: as wide as the picture was high, the blue half on top.
        assertEquals(picture.getHeight(), cropped.getWidth());
        assertEquals(picture.getWidth(), cropped.getHeight());
        // The top-left corner lies outside the oval and must be fully transparent, which a PNG can
        // hold.
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
        int middle = cropped.getWidth() / 2;
        // Exact colours are expected because PNG keeps pixels unchanged.
        assertEquals(Color.BLUE, cropped.getPixel(middle, cropped.getHeight() / 4));
        assertEquals(Color.RED, cropped.getPixel(middle, cropped.getHeight() * 3 / 4));
    }

    @Test
    public void ratiosSwitchBetweenFixedAndFree() throws Exception {
        CropImageActivity activity = open();
        CropImageView view = activity.findViewById(R.id.crop_image_view);
        Bitmap picture = whole(activity);
        pickRatio(activity, "16:9");
        Bitmap fixed = view.getCroppedImage();
        // The 0.05 tolerance allows for the crop window being rounded to whole pixels.
        assertEquals(16f / 9f, (float) fixed.getWidth() / fixed.getHeight(), 0.05f);
        pickRatio(activity, "Original");
        // Going back to Original restores the whole picture, not only its aspect.
        assertEquals(picture.getWidth(), view.getCroppedImage().getWidth());
        assertEquals(picture.getHeight(), view.getCroppedImage().getHeight());

        activity.findViewById(R.id.navigation_crop_rect).performClick();
        assertEquals(CropImageView.CropShape.RECTANGLE, view.getCropShape());
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        // No KEY_DATA_RESULT extra at all: the activity must already be finishing when setup
        // returns.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(context, CropImageActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}

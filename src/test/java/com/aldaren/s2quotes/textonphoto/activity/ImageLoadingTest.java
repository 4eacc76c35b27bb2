/*
 * Checks that solid-colour pictures written to the emulated disk show up in the image views of the
 * picker, album, photo and share screens, and that cropping a missing file reports an error. Each
 * test writes PNGs, grants storage permissions where the screen reads shared storage, and builds
 * the activity with Robolectric. It then waits for the views to fill and reads the centre pixel of
 * each decoded bitmap, so the colour tells which file landed in which view. The TestHelper @Rule
 * wraps every test, and Media.PATHS with Media.register feeds the picker's media query.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.laidOut;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static com.aldaren.s2quotes.textonphoto.TestHelper.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.StorageUtils;

/** Pictures of files on this machine, loaded through Glide into the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    /**
     * The runtime application, used for storage folders, permission grants and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestHelper helper = new TestHelper();

    /**
     * Writes a 60x40 picture in one colour, passing that colour to writePng twice, so any sampled
     * pixel identifies the file.
     */
    private static File png(File dir, String name, int color) throws Exception {
        return writePng(new File(dir, name), 60, 40, color, color);
    }

    /** The colour in the middle of the picture that the view shows, once it shows one. */
    private static int shown(ImageView view) {
        // Glide loads off the main thread, so the drawable may be absent or of another type for a
        // while, and the cast below would fail without this wait.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre, which is (30, 20) when the bitmap keeps the file's 60x40 size.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int thumb(ViewGroup list, int index) {
        // The index counts laid-out child views, not adapter positions, so the list must be laid
        // out before this is called.
        return shown((ImageView) list.getChildAt(index).findViewById(R.id.image_thumb));
    }

    @Test
    public void pickImageShowsAlbumCoversAndTheFolderPhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Camera");
        // Blue b.png is added before red a.png, and the album cover checked below is the blue one.
        TestHelper.Media.PATHS.add(png(dir, "b.png", Color.BLUE).getPath());
        TestHelper.Media.PATHS.add(png(dir, "a.png", Color.RED).getPath());
        TestHelper.Media.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.recycler_view_album);
        // laidOut forces a layout pass; without it the list has no child views to read, even once
        // its adapter has items.
        waitFor(() -> laidOut(albums).getChildCount() > 0);
        assertEquals(Color.BLUE, thumb(albums, 0));
        // Opening the first album swaps in the photo list, which fills asynchronously.
        albums.getChildAt(0).performClick();
        RecyclerView photos = activity.findViewById(R.id.recycler_view_photo);
        waitFor(() -> laidOut(photos).getChildCount() == 2);
        // Sets are compared because the order of the two photos in this folder is not what the
        // test is about.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)),
                new HashSet<>(Arrays.asList(thumb(photos, 0), thumb(photos, 1))));
    }

    @Test
    public void myAlbumGridAndPhotoPagesShowTheSavedPictures() throws Exception {
        File dir = StorageUtils.getDirectory(app, "MyTextOnPhoto");
        // Red gets the older timestamp and green the newer, so the grid is expected to show green
        // in cell 0 and red in cell 1.
        png(dir, "a.png", Color.RED).setLastModified(1000000000000L);
        png(dir, "b.png", Color.GREEN).setLastModified(1500000000000L);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        ViewGroup content = album.findViewById(R.id.content_view);
        // The grid is added as the first child of content_view's first child only after loading,
        // so the test waits for it before casting.
        waitFor(() -> ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof RecyclerView);
        RecyclerView grid = laidOut((RecyclerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals(Color.GREEN, thumb(grid, 0));
        assertEquals(Color.RED, thumb(grid, 1));

        // Clicking the red cell starts the photo screen; its recorded intent is replayed to build
        // MyPhotoActivity with the same extras.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        MyPhotoActivity photo = Robolectric.buildActivity(MyPhotoActivity.class, open).setup().get();
        ViewGroup tab = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.content_view)).getChildAt(0);
        // The pager is the last child of the tab container and appears only after the photos load.
        waitFor(() -> tab.getChildAt(tab.getChildCount() - 1) instanceof ViewPager);
        ViewGroup pager = laidOut((ViewGroup) tab.getChildAt(tab.getChildCount() - 1));
        // Pager children 0 and 1 are the pages it has created, whose order is not fixed, so the
        // two colours are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN)),
                new HashSet<>(Arrays.asList(thumb(pager, 0), thumb(pager, 1))));
    }

    /**
     * Robolectric's qualifier string sets a tall screen for this test alone.
     */
    @Test
    // A phone's screen: on Robolectric's default one, 320x470dp, the house promo under the share buttons
    // leaves the picture no height, and Glide waits for one.
    @Config(qualifiers = "w411dp-h891dp")
    public void shareShowsTheSavedPicture() throws Exception {
        // Written to app-private storage, so this test grants no storage permission.
        File file = png(app.getFilesDir(), "saved.png", Color.MAGENTA);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("KEY_FILE_PATH", file.getPath())).setup().get();
        assertEquals(Color.MAGENTA, shown(share.findViewById(R.id.image_thumb)));
    }

    @Test
    public void cropOfAMissingPictureSaysItCouldNotBeHad() throws Exception {
        // The path names a file that is never written.
        Robolectric.buildActivity(CropImageActivity.class, new Intent(app, CropImageActivity.class)
                .putExtra("KEY_DATA_RESULT", new File(app.getFilesDir(), "gone.png").getPath())).setup();
        // The failure is reported asynchronously, so the test waits for any toast before checking
        // its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        // The latest dialog must exist here or this line throws; it must also be closed once the
        // load has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

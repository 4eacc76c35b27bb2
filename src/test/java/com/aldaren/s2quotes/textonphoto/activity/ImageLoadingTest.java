package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.activity.MainMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.s2quotes.textonphoto.R;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.StorageUtils;

/** Pictures of files on this machine, loaded through Glide into the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private static final ArrayList<String> MEDIA = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store: the pictures written by the test. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            for (String path : MEDIA) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        MEDIA.clear();
    }

    private static File png(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The colour in the middle of the picture that the view shows, once it shows one. */
    private static int shown(ImageView view) throws InterruptedException {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int thumb(ViewGroup list, int index) throws InterruptedException {
        return shown((ImageView) list.getChildAt(index).findViewById(R.id.image_thumb));
    }

    @Test
    public void pickImageShowsAlbumCoversAndTheFolderPhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Camera");
        MEDIA.add(png(dir, "b.png", Color.BLUE).getPath());
        MEDIA.add(png(dir, "a.png", Color.RED).getPath());
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.recycler_view_album);
        waitFor(() -> laidOut(albums).getChildCount() > 0);
        assertEquals(Color.BLUE, thumb(albums, 0));
        albums.getChildAt(0).performClick();
        RecyclerView photos = activity.findViewById(R.id.recycler_view_photo);
        waitFor(() -> laidOut(photos).getChildCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)),
                new HashSet<>(Arrays.asList(thumb(photos, 0), thumb(photos, 1))));
    }

    @Test
    public void myAlbumGridAndPhotoPagesShowTheSavedPictures() throws Exception {
        File dir = StorageUtils.getDirectory(app, "MyTextOnPhoto");
        png(dir, "a.png", Color.RED).setLastModified(1000000000000L);
        png(dir, "b.png", Color.GREEN).setLastModified(1500000000000L);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        ViewGroup content = album.findViewById(R.id.content_view);
        waitFor(() -> ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof RecyclerView);
        RecyclerView grid = laidOut((RecyclerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals(Color.GREEN, thumb(grid, 0));
        assertEquals(Color.RED, thumb(grid, 1));

        grid.getChildAt(1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        MyPhotoActivity photo = Robolectric.buildActivity(MyPhotoActivity.class, open).setup().get();
        ViewGroup tab = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.content_view)).getChildAt(0);
        waitFor(() -> tab.getChildAt(tab.getChildCount() - 1) instanceof ViewPager);
        ViewGroup pager = laidOut((ViewGroup) tab.getChildAt(tab.getChildCount() - 1));
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN)),
                new HashSet<>(Arrays.asList(thumb(pager, 0), thumb(pager, 1))));
    }

    @Test
    public void shareShowsTheSavedPicture() throws Exception {
        File file = png(app.getFilesDir(), "saved.png", Color.MAGENTA);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("KEY_FILE_PATH", file.getPath())).setup().get();
        assertEquals(Color.MAGENTA, shown(laidOut(share.getWindow().getDecorView()).findViewById(R.id.image_thumb)));
    }

    @Test
    public void cropOfAMissingPictureSaysItCouldNotBeHad() throws Exception {
        Robolectric.buildActivity(CropImageActivity.class, new Intent(app, CropImageActivity.class)
                .putExtra("KEY_DATA_RESULT", new File(app.getFilesDir(), "gone.png").getPath())).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

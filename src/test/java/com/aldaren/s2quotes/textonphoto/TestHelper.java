package com.aldaren.s2quotes.textonphoto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.aldaren.s2quotes.textonphoto.activity.MainMenuActivity;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.android.appsupport.internal.ads.activity.ShadowAdActivity;
import com.bumptech.glide.Glide;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import unnamed.DebugConfig;

/**
 * Test helper. As the rule of every test class ({@code @Rule public final TestHelper helper = new TestHelper();})
 * it starts the content server before each test and, after it, lets the test's work off the main thread end
 * and tears Glide down and resets what tests set in statics, so nothing of one test reaches the next in the
 * same JVM. Its static methods drive the main looper, wait for work off the main thread with a deadline that
 * a slow machine meets, and do what the user does.
 */
public final class TestHelper extends ExternalResource {
    /** How long a wait may take: far more than any needs, even on a slow, loaded machine. */
    public static final long DEADLINE_MS = 60000;

    @Override
    protected void before() throws Throwable {
        ContentServer.start();
    }

    @Override
    protected void after() {
        // The app's loads and saves run on AsyncTask's pool and post their results to the main looper.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + DEADLINE_MS;
        do {
            idle();
            sleep();
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline);
        idle();
        Glide.tearDown();
        DebugConfig.unlockedKeys.clear();
        ShadowAdActivity.rewardReady = false;
        ShadowAdActivity.adChance = false;
        Media.PATHS.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while work off the main thread goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + DEADLINE_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            sleep();
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The alert dialog on top, or null. */
    public static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Starts the main menu as the launcher does and waits until it has checked the remote config. */
    public static MainMenuActivity startMainMenu() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
        prefs.edit().remove("REQUEST_TTL").commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(() -> prefs.contains("REQUEST_TTL"));
        return menu;
    }

    /** Opens the editor on the intent and waits until its picture is in place. */
    public static GPUImageActivity openEditor(Intent intent) {
        GPUImageActivity editor = Robolectric.buildActivity(GPUImageActivity.class, intent).setup().get();
        GPUImageView view = editor.findViewById(R.id.gpu_image_view);
        assertNotNull("the editor has its picture to show", view);
        waitFor(() -> picture(view) != null);
        return editor;
    }

    /** The editor's picture as it is saved, or null before it has come. */
    public static Bitmap picture(GPUImageView view) {
        try {
            return view.getBitmapForFilters();
        } catch (RuntimeException noPictureYet) {
            return null;
        }
    }

    /** Writes a picture of two colours, the left half and the right half, as a PNG file. */
    public static File writePng(File file, int width, int height, int left, int right) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, left);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays a view out on a 1080x1920 screen, so that a list has its rows. */
    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The first view of a type in a view tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static RecyclerView findList(View view) {
        return find(view, RecyclerView.class);
    }

    /** Clicks the row of a list at an adapter position. */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Puts a finger on a view at a point of its own, moves it to another and lifts it there. */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    public static void tap(View view, float x, float y) {
        swipe(view, x, y, x, y);
    }

    /** The device's media store for the screens that list its pictures: the paths in PATHS. */
    public static class Media extends ContentProvider {
        public static final ArrayList<String> PATHS = new ArrayList<>();

        public static void register() {
            Robolectric.setupContentProvider(Media.class, "media");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            for (String path : PATHS) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

/*
 * Tests the editor's filter tool, whose tab bar switches among three pages of filter lists: basic
 * adjustments, advanced filters and downloadable lookup tables. Each test opens the editor on a
 * background picture, opens the filter tool, selects a tab, taps rows and drags the seek bar. It
 * then reads the GPUImageView's current filter, and the private fields of the GPUImage library
 * filters by reflection, to check the values they were given. Lookup tables download over HTTP
 * from a loopback address, and the tests check the files cached under the app's files directory
 * and the lock state of each feed item.
 */
package com.aldaren.s2quotes.textonphoto.tabview;

import static com.aldaren.s2quotes.textonphoto.TestHelper.click;
import static com.aldaren.s2quotes.textonphoto.TestHelper.clickRow;
import static com.aldaren.s2quotes.textonphoto.TestHelper.idle;
import static com.aldaren.s2quotes.textonphoto.TestHelper.tap;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.ContentServer;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.aldaren.s2quotes.textonphoto.activity.GPUImageActivity;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.aldaren.s2quotes.textonphoto.widget.CircleBarImageView;
import com.android.appsupport.internal.ads.activity.ShadowAdActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import unnamed.FilterEffect;
import unnamed.LockState;
import unnamed.LutFilter;

/**
 * The filter tool of the editor: its three tabs over the picture in the GPUImageView.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTabsTest {
    /**
     * These fields are set anew before each test by openFilterTool.
     */
    private GPUImageActivity editor;
    private GPUImageView gpuImageView;
    private SeekBar seekBar;

    @Rule
    public final TestHelper helper = new TestHelper();

    @Before
    public void openFilterTool() {
        // The editor starts from a background picture file under ContentServer.ROOT, with a text
        // to place on it.
        editor = TestHelper.openEditor(new Intent().putExtra("KEY_TEXT", "Quote")
                .putExtra("KEY_DATA_RESULT", new File(ContentServer.ROOT, "backgrounds/1/bg_0.png").getPath()));
        gpuImageView = editor.findViewById(R.id.gpu_image_view);
        seekBar = editor.findViewById(R.id.seek_bar);
        // The filters navigation item is looked up by this drawable id and clicked to open the
        // tool.
        click(editor.findViewById(R.drawable.ic_navigation_filters));
    }

    @Test
    public void basicAdjustmentsMoveWithTheSeekBarEachKeepingItsOwn() throws Exception {
        // The tool opens with the seek bar hidden (GPUImageActivity.showTool): choosing the tab again shows it.
        openTab(1);
        RecyclerView list = openTab(0);
        // Row 1 is the contrast adjustment; each adjustment starts at the seek bar's midpoint, 50.
        clickRow(list, 1);
        assertEquals(50, seekBar.getProgress());
        int contrast = slide(80);
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) gpuImageView.getFilter()).getFilters();
        // Contrast is 0.5 plus progress over 100, so 80 gives 1.3 and the midpoint 50 gives 1.0.
        // Filters in the group are read by position, with brightness first and contrast second.
        assertEquals(0.5f + contrast / 100f, (float) field(filters.get(1), GPUImageContrastFilter.class, "contrast"), 1e-4);
        // The row's circular thumbnail shows the same progress as the seek bar.
        assertEquals(contrast, ((CircleBarImageView) row(list, 1).findViewById(R.id.image_thumb)).getProgress());

        clickRow(list, 0);
        // Switching rows puts the seek bar at the new row's own value, 50, not at the contrast
        // just set.
        assertEquals(50, seekBar.getProgress());
        int brightness = slide(20);
        // Brightness is minus 0.5 plus progress over 100, so 20 gives -0.3 and 50 gives 0.
        // Contrast keeps the value it had before.
        assertEquals(-0.5f + brightness / 100f, (float) field(filters.get(0), GPUImageBrightnessFilter.class, "brightness"), 1e-4);
        assertEquals(0.5f + contrast / 100f, (float) field(filters.get(1), GPUImageContrastFilter.class, "contrast"), 1e-4);
    }

    @Test
    public void advancedFilterAppliesFollowsTheSeekBarAndThePreviewBakesIt() throws Exception {
        RecyclerView list = openTab(1);
        // The advanced list holds ten filters. Row 1 is sepia, row 2 grayscale and row 4
        // posterize.
        assertEquals(10, list.getAdapter().getItemCount());
        clickRow(list, 1);
        FilterEffect sepia = item(list, 1);
        assertTrue(sepia.getFilter() instanceof GPUImageSepiaToneFilter);
        // The advanced filter is set on the view as it is, not inside a group, so the item and the
        // view share one instance.
        assertSame(sepia.getFilter(), gpuImageView.getFilter());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        int progress = slide(100);
        // Intensity is progress over 50, so a full bar of 100 gives 2.0 and the midpoint gives
        // 1.0.
        assertEquals(progress / 50f, (float) field(sepia.getFilter(), GPUImageColorMatrixFilter.class, "intensity"), 1e-4);

        // A filter without a strength hides the seek bar; coming back restores the stored strength.
        clickRow(list, 2);
        assertTrue(gpuImageView.getFilter() instanceof GPUImageGrayscaleFilter);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        clickRow(list, 1);
        assertEquals(progress, seekBar.getProgress());

        // Keeps the bitmap GPUImage holds now, to compare by identity after the filter is applied.
        Object before = picture();
        editor.findViewById(R.id.navigation_done).performClick();
        // Done bakes the filter into the picture and then sets a FilterEffect on the view; the
        // test waits for that filter before checking the picture.
        waitFor(() -> gpuImageView.getFilter() instanceof FilterEffect);
        // A new bitmap object replaces the old one; the old one is not redrawn in place.
        assertNotSame(before, picture());
        // The tool closes and the tools navigation shows again.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
    }

    @Test
    public void lutDownloadsOnceAndIsTakenFromTheCacheNextTime() throws Exception {
        RecyclerView list = openTab(2);
        // The table for row 1 is expected at this path in the app's files directory. It must not
        // exist yet, so the first tap has to download it.
        File cached = new File(editor.getFilesDir(), "filter/warm.png");
        assertFalse(cached.exists());
        clickRow(list, 1);
        waitFor(() -> gpuImageView.getFilter() instanceof LutFilter);
        LutFilter lut = (LutFilter) gpuImageView.getFilter();
        // The downloaded table is 512 pixels wide.
        assertEquals(512, lut.getBitmap().getWidth());
        assertTrue(cached.exists());
        int progress = slide(100);
        // The lookup intensity uses the same mapping as sepia: progress over 50.
        assertEquals(progress / 50f, (float) field(lut, GPUImageLookupFilter.class, "intensity"), 1e-4);

        // The table in the cache is the one taken the next time: here a smaller picture.
        File icon = new File(ContentServer.ROOT, "filters/none.png");
        // Overwriting the cache with a smaller picture lets the test tell, by width alone, which
        // source the next tap uses.
        Files.copy(icon.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Row 0 clears the lookup table first, so tapping row 1 again has to choose it anew.
        clickRow(list, 0);
        assertTrue(gpuImageView.getFilter() instanceof FilterEffect);
        clickRow(list, 1);
        // The same LutFilter instance comes back, now holding the bitmap read from the cache
        // instead of a new download.
        assertSame(lut, gpuImageView.getFilter());
        assertEquals(BitmapFactory.decodeFile(icon.getPath()).getWidth(), lut.getBitmap().getWidth());
    }

    @Test
    public void aFailedDownloadReachesNoListenerAndLeavesNothingInTheCache() throws Exception {
        // The list's parent is the tab page itself, and the test calls its download method
        // directly.
        AdvanceFilterTabView tab = (AdvanceFilterTabView) openTab(2).getParent();
        final boolean[] called = {false};
        // An inner-class listener that only records onSuccess; the test expects it never to be
        // reached.
        AbstractFilterTabView.DownloadListenerAdapter listener = tab.new DownloadListenerAdapter() {
            @Override
            public void onSuccess(File file) {
                called[0] = true;
            }
        };
        // Not found: nothing is said.
        tab.downloadFilter("http://127.0.0.1:8731/luts/missing.png", listener);
        // A progress dialog shows while the download runs and closes when the request ends.
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // No server: the download error toast.
        tab.downloadFilter("http://127.0.0.1:1/luts/warm.png", listener);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
        // Dropped midway: the part written is not taken from the cache the next time.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Reads the request, up to 4096 bytes, before answering.
                    socket.getInputStream().read(new byte[4096]);
                    // The chunk header 400 is hexadecimal for 1024 bytes. After those bytes the
                    // socket closes without the chunk's closing line or the zero-size last chunk,
                    // so the body ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                    socket.getOutputStream().write(new byte[1024]);
                } catch (IOException ignored) {
                }
            }).start();
            // Without this reset, the error toast from the previous download would already satisfy
            // the wait below.
            ShadowToast.reset();
            tab.downloadFilter("http://127.0.0.1:" + server.getLocalPort() + "/luts/warm.png", listener);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertFalse(called[0]);
        // No partial file is left in the cache directory after the three failures.
        assertEquals(0, new File(editor.getFilesDir(), "filter").list().length);
    }

    @Test
    public void lockedFilterStaysLockedWhenNoAdIsReadyOrOnCancel() throws Exception {
        RecyclerView list = openTab(1);
        FilterEffect poster = item(list, 4);
        // Keeps the filter shown before the tap, to prove that a locked row does not apply its own
        // filter.
        GPUImageFilter shown = gpuImageView.getFilter();
        clickRow(list, 4);
        // Tapping a locked row opens the unlock dialog titled with the filter's name.
        assertEquals("Posterize", ((TextView) dialog().findViewById(R.id.name_filter)).getText().toString());
        click(dialog().findViewById(R.id.btn_watch));
        // With no reward ready, tapping watch shows the not-ready message and unlocks nothing.
        assertEquals(editor.getString(R.string.dialog_message_ad_not_ready),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(LockState.LOCKED, poster.getLockState());
        assertSame(shown, gpuImageView.getFilter());

        clickRow(list, 4);
        // Cancel closes the dialog and leaves the row locked.
        click(dialog().findViewById(R.id.btn_cancel));
        assertFalse(dialog().isShowing());
        assertEquals(LockState.LOCKED, poster.getLockState());
        assertSame(shown, gpuImageView.getFilter());
    }

    @Test
    public void lockStatesComeFromTheFeedAndAnUnlockedKeyIsKept() throws Exception {
        RecyclerView list = openTab(1);
        // The feed gives each item one of three lock states: row 1 has none, row 4 is locked and
        // row 6 is already unlocked.
        assertEquals(LockState.NONE, item(list, 1).getLockState());
        assertEquals(LockState.LOCKED, item(list, 4).getLockState());
        assertEquals(LockState.UNLOCKED, item(list, 6).getLockState());
        // The lock's corner circle shows in the lock colour.
        View row = row(list, 4);
        View lock = row.findViewById(R.id.lock_view);
        // The row is drawn into an offscreen bitmap so a pixel in the lock's corner can be read.
        Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(drawn));
        // 0xFFFFFF00 is opaque yellow in ARGB, read one pixel in from the lock view's top-right
        // corner.
        assertEquals(0xFFFFFF00, drawn.getPixel(lock.getRight() - 1, lock.getTop() + 1));
        // With a reward ready, watching the ad unlocks the filter at once.
        ShadowAdActivity.rewardReady = true;
        clickRow(list, 4);
        click(dialog().findViewById(R.id.btn_watch));
        assertEquals(LockState.UNLOCKED, item(list, 4).getLockState());
        // Once the row is unlocked, a tap applies the posterize filter instead of opening the
        // dialog.
        clickRow(list, 4);
        assertTrue(gpuImageView.getFilter() instanceof GPUImagePosterizeFilter);

        // A new filter tool loads the feed again: the key unlocked before stays unlocked.
        editor.findViewById(R.id.navigation_close).performClick();
        editor.findViewById(R.drawable.ic_navigation_filters).performClick();
        list = openTab(1);
        assertEquals(LockState.UNLOCKED, item(list, 4).getLockState());
        // Row 5 was never unlocked and is still locked, so only the unlocked key changed.
        assertEquals(LockState.LOCKED, item(list, 5).getLockState());
    }

    private RecyclerView openTab(int index) {
        // The tab host's first child holds the TabLayout at index 0 and one page per tab after it,
        // so tab i is child i + 1.
        ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.parent_tab_view)).getChildAt(0);
        ((TabLayout) content.getChildAt(0)).getTabAt(index).select();
        final ViewGroup tab = (ViewGroup) content.getChildAt(index + 1);
        // The wait needs the RecyclerView in place and with a height, since its rows are read by
        // position once laid out.
        waitFor(() -> tab.getChildAt(0) instanceof RecyclerView && tab.getChildAt(0).getHeight() > 0);
        return (RecyclerView) tab.getChildAt(0);
    }

    private View row(RecyclerView list, int position) {
        // Scrolling and idling first makes the row bound; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static FilterEffect item(RecyclerView list, int position) {
        // Reads the item from the adapter rather than from the row view, so its lock state is the
        // model's.
        return (FilterEffect) ((unnamed.BaseListAdapter<?>) list.getAdapter()).getItem(position);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private Object picture() {
        // GPUImage keeps the picture in a private field, which is read here by reflection.
        return field(gpuImageView.getGPUImage(), GPUImage.class, "currentBitmap");
    }

    /** Drags the seek bar's thumb to about that progress, as a finger does, and returns the progress. */
    private int slide(int progress) {
        // The track is the bar's width less its side padding. The tap lands at the left padding
        // plus the track's share of progress over max. For example, a 1000-pixel bar with 20
        // pixels of padding on each side and a max of 100 puts 80 at 20 + 960 × 0.8 = 788.
        float width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        tap(seekBar, seekBar.getPaddingLeft() + width * progress / seekBar.getMax(), seekBar.getHeight() / 2f);
        // A tap lands only near the wanted value, so a miss of up to 5 is allowed, and the actual
        // progress is returned for exact checks.
        assertEquals(progress, seekBar.getProgress(), 5);
        return seekBar.getProgress();
    }

    private static Object field(Object object, Class<?> type, String name) {
        try {
            // getDeclaredField looks only in the class passed. Callers therefore name the class
            // that declares the field, such as GPUImageColorMatrixFilter for the sepia filter's
            // intensity.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}

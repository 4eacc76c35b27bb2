/*
 * Exercises the photo editor end to end under Robolectric. open starts GPUImageActivity through
 * TestHelper.openEditor and keeps its picture view and text view in fields shared by the helpers
 * and assertions, so a test calls open before using them. Backgrounds come from the loopback
 * address in BACKGROUND and are compared pixel by pixel with the files under ContentServer.ROOT.
 * Tool buttons are found by drawable resource ids and their contents inside parent_tab_view, and
 * every step idles or polls with waitFor, because loading, saving and list filling finish later.
 * The tests cover the background, photo, text, filter and sticker tools, the guideline, a locked
 * sticker pack behind a rewarded ad, saving to the share screen and album, and how back, close and
 * done leave a tool and then the editor.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.TestHelper.clickRow;
import static com.aldaren.s2quotes.textonphoto.TestHelper.find;
import static com.aldaren.s2quotes.textonphoto.TestHelper.findList;
import static com.aldaren.s2quotes.textonphoto.TestHelper.idle;
import static com.aldaren.s2quotes.textonphoto.TestHelper.latestAlert;
import static com.aldaren.s2quotes.textonphoto.TestHelper.swipe;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static com.aldaren.s2quotes.textonphoto.TestHelper.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.ContentServer;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.aldaren.s2quotes.textonphoto.ui.FormatToolTabView;
import com.aldaren.s2quotes.textonphoto.ui.TextStyleTabView;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.android.appsupport.internal.ads.activity.ShadowAdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import unnamed.StickerRepository;

@RunWith(RobolectricTestRunner.class)
public class GPUImageActivityTest {
    /**
     * Loopback address on a fixed port; the same path under ContentServer.ROOT gives the expected
     * pixels.
     */
    private static final String BACKGROUND = "http://127.0.0.1:8731/backgrounds/2/bg_0.png";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These three fields are reassigned by each open, so after a second open they refer to the
     * newest editor.
     */
    private GPUImageActivity editor;
    private GPUImageView gpuImageView;
    private StrokedTextView text;

    @Rule
    public final TestHelper helper = new TestHelper();

    /** Opens the editor as its callers do and waits for the picture. */
    private void open(Intent intent) {
        editor = TestHelper.openEditor(intent);
        gpuImageView = editor.findViewById(R.id.gpu_image_view);
        text = editor.findViewById(R.id.text_view);
    }

    private void open(String path) {
        // The editor is opened with two extras: a starting text and the picture's location.
        open(new Intent(app, GPUImageActivity.class).putExtra("KEY_TEXT", "Hello").putExtra("KEY_DATA_RESULT", path));
    }

    private Bitmap picture() {
        return TestHelper.picture(gpuImageView);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        // Lets work posted by the click run before the next assertion reads its effects.
        idle();
    }

    /** Clicks a text tool by its place in the text tools, the last row of the open tool. */
    private void textTool(int position) {
        // An opened text tool is placed in front of the text-tools row, so the row stays the last
        // child; the text test counts two children while one is open.
        clickRow(findList(toolContent().getChildAt(toolContent().getChildCount() - 1)), position);
    }

    private ViewGroup toolContent() {
        return editor.findViewById(R.id.parent_tab_view);
    }

    /** The first loaded list of a tool, once it has rows. */
    private RecyclerView list(View root) {
        // Rows arrive after loading, so this polls until the list exists and its adapter has at
        // least one item.
        waitFor(() -> findList(root) != null && findList(root).getAdapter().getItemCount() > 0);
        return findList(root);
    }

    private static void drag(View view, float dx, float dy) {
        // Starts 5 pixels in from the view's corner and ends dx, dy further on; with 0 and 0 it is
        // a touch that doesn't move.
        swipe(view, 5, 5, 5 + dx, 5 + dy);
    }

    /** Saves with done and returns the share screen's intent. */
    private Intent save() {
        click(R.id.navigation_done);
        // peek leaves the started intent queued, so get can take it once it is there.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    @Test
    public void categoryOpensTheEditorWithItsQuoteOnItsBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainMenuActivity menu = TestHelper.startMainMenu();
        menu.findViewById(R.id.btn_create_status).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().getListView() != null);
        // Picks position 1 in the category dialog and confirms; the quote and background asserted
        // below belong to that choice.
        latestAlert().getListView().performItemClick(null, 1, 1);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The intent the menu started opens the editor, so it starts as a user would reach it.
        open(shadowOf(menu).getNextStartedActivity());
        assertEquals("Life is what happens while you are making other plans.", text.getText().toString());
        // sameAs compares size, config and every pixel, so the background must be shown unscaled
        // and unchanged.
        assertTrue(picture().sameAs(BitmapFactory.decodeFile(new File(ContentServer.ROOT, "backgrounds/2/bg_0.png").getPath())));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
    }

    @Test
    public void backgroundToolReplacesThePicture() throws Exception {
        open(BACKGROUND);
        // Tool buttons use their icon's drawable id as their view id.
        click(R.drawable.ic_navigation_background);
        assertEquals("Background", ((android.widget.TextView) editor.findViewById(R.id.navigation_title)).getText().toString());
        // Row 2 of the background list is expected to be backgrounds/1/bg_2.png; the wait ends
        // once the picture matches it pixel for pixel.
        clickRow(list(toolContent()), 2);
        Bitmap expected = BitmapFactory.decodeFile(new File(ContentServer.ROOT, "backgrounds/1/bg_2.png").getPath());
        waitFor(() -> expected.sameAs(picture()));
        // In place of done, the image button takes a photo of the user's own.
        click(R.id.navigation_image);
        assertEquals(PickImageActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void photoToolChangesCropsFlipsAndRotatesAndKeepsAnOvalCrop() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_edit);
        click(R.drawable.ic_image_black_24dp);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 40x20 picture, red on the left and blue on the right, so each flip and turn can be
        // traced by where the colours end up.
        File photo = writePng(new File(app.getCacheDir(), "photo.png"), 40, 20, Color.RED, Color.BLUE);
        // Hands the editor the picker's result as if the user had picked this photo.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_DATA_RESULT", photo.getPath()));
        waitFor(() -> picture().getWidth() == 40);
        assertEquals(Color.RED, picture().getPixel(0, 0));

        click(R.drawable.ic_flip_horizontal_24dp);
        // The horizontal flip puts blue on the left.
        waitFor(() -> picture().getPixel(0, 0) == Color.BLUE);
        click(R.drawable.ic_rotate_right_black_24dp);
        // A clockwise turn makes it 20x40 and moves the left edge to the top: blue at (10, 0), red
        // at (10, 39).
        waitFor(() -> picture().getWidth() == 20);
        assertEquals(Color.BLUE, picture().getPixel(10, 0));
        assertEquals(Color.RED, picture().getPixel(10, 39));
        click(R.drawable.ic_flip_vertical_24dp);
        // The vertical flip swaps top and bottom, so red is on top again.
        waitFor(() -> picture().getPixel(10, 0) == Color.RED);
        click(R.drawable.ic_rotate_left_black_24dp);
        // A counter-clockwise turn moves the top to the left: 40x20 again with red at (0, 10) and
        // blue at (39, 10).
        waitFor(() -> picture().getWidth() == 40);
        assertEquals(Color.RED, picture().getPixel(0, 10));
        assertEquals(Color.BLUE, picture().getPixel(39, 10));

        click(R.drawable.ic_crop_black_24dp);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen gets the picture as it now stands, 40 pixels wide after both turns.
        assertEquals(40, BitmapFactory.decodeFile(crop.intent.getStringExtra("KEY_DATA_RESULT")).getWidth());
        // A 30x30 file handed back as the crop result, with KEY_CROP_TYPE true as the crop screen
        // sets it for an oval.
        File oval = writePng(new File(app.getCacheDir(), "croped.png"), 30, 30, Color.RED, Color.BLUE);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_DATA_RESULT", oval.getPath()).putExtra("KEY_CROP_TYPE", true));
        waitFor(() -> picture().getWidth() == 30);
        // An oval crop keeps its transparent corners: the picture is saved as PNG.
        click(R.id.navigation_close);
        // Close has left the photo tool first, so done saves instead of only closing a tool.
        assertTrue(save().getStringExtra("KEY_FILE_PATH").endsWith(".png"));
    }

    @Test
    public void textIsWrittenOrChangedToAQuoteAndOneTextToolOpensAtATime() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_text);
        textTool(0);
        AlertDialog dialog = latestAlert();
        // find returns the first EditText in the dialog; with its text set, the positive button
        // writes it onto the text view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("My words");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("My words", text.getText().toString());

        textTool(0);
        // The neutral button leads to the quote categories: item 2, then row 1 of its list, gives
        // the quote checked below.
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        waitFor(() -> latestAlert() != null && latestAlert().getListView() != null);
        latestAlert().getListView().performItemClick(null, 2, 2);
        waitFor(() -> latestAlert() != null && findList(latestAlert().getWindow().getDecorView()) != null);
        clickRow(findList(latestAlert().getWindow().getDecorView()), 1);
        assertEquals("Friends are the family we choose.", text.getText().toString());

        textTool(1);
        // The opened text tool sits at index 0, in front of the text-tools row.
        assertTrue(toolContent().getChildAt(0) instanceof FormatToolTabView);
        textTool(7);
        // Opening tool 7 replaced tool 1 instead of adding to it, so there are still two children.
        assertEquals(2, toolContent().getChildCount());
        assertTrue(toolContent().getChildAt(0) instanceof TextStyleTabView);
        // A text tool's button stays selected while its tool is open.
        assertTrue(editor.findViewById(R.drawable.ic_image_text_edit_style).isSelected());

        // Done closes the open text tool first, then the text tools.
        click(R.id.navigation_done);
        // The first done removed only the open text tool and cleared its button's selection.
        assertEquals(1, toolContent().getChildCount());
        assertFalse(editor.findViewById(R.drawable.ic_image_text_edit_style).isSelected());
        click(R.id.navigation_done);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
    }

    @Test
    public void filterToolOpensOnTheAdjustmentsDoneBakesThemAndCloseDropsAFilter() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_filters);
        SeekBar seekBar = editor.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Waits for the adjustments list, child 1 of the tool's layout, before reading the seek
        // bar.
        list(((ViewGroup) toolContent().getChildAt(0)).getChildAt(1));
        // Brightness is selected at its neutral value.
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(80);
        // The listener is called directly with fromUser true, as a drag would, rather than relying
        // on setProgress to reach it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 80, true);
        // While an adjustment is in progress the view holds a filter group.
        assertTrue(gpuImageView.getFilter() instanceof GPUImageFilterGroup);
        // The adjustments have no preview of their own: done bakes them into the picture.
        click(R.id.navigation_done);
        // The check compares the exact class, so any GPUImageFilter subclass still set would keep
        // it waiting.
        waitFor(() -> gpuImageView.getFilter().getClass() == GPUImageFilter.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());

        click(R.drawable.ic_navigation_filters);
        // Child 0 of the tool's layout is its tab bar; on tab 1 the filter list is child 2.
        TabLayout tabs = (TabLayout) ((ViewGroup) toolContent().getChildAt(0)).getChildAt(0);
        tabs.getTabAt(1).select();
        // On the filter tab the seek bar is INVISIBLE; after close it is GONE.
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        clickRow(list(((ViewGroup) toolContent().getChildAt(0)).getChildAt(2)), 2);
        assertNotEquals(GPUImageFilter.class, gpuImageView.getFilter().getClass());
        // Back on the adjustments, the seek bar shows the selected one's progress again.
        seekBar.setProgress(20);
        tabs.getTabAt(0).select();
        assertEquals(50, seekBar.getProgress());
        click(R.id.navigation_close);
        // Close drops the chosen filter and leaves a plain GPUImageFilter.
        assertEquals(GPUImageFilter.class, gpuImageView.getFilter().getClass());
        assertEquals(View.GONE, seekBar.getVisibility());
    }

    @Test
    public void twoStickersArePlacedMovedAndFramedByTheGuideline() throws Exception {
        open(BACKGROUND);
        ViewGroup overlay = editor.findViewById(R.id.layout_overlay);
        click(R.drawable.ic_navigation_sticker);
        RecyclerView hearts = list(toolContent());
        // Counted first, so the check below is relative to whatever the repository already holds.
        int recents = StickerRepository.getInstance(app).getRecentStickers().size();
        clickRow(hearts, 0);
        clickRow(hearts, 1);
        assertEquals(recents + 2, StickerRepository.getInstance(app).getRecentStickers().size());
        // The overlay holds one view before any sticker, so two stickers make three and the newest
        // is at index 2.
        assertEquals(3, overlay.getChildCount());
        View sticker = overlay.getChildAt(2);
        // Dragging waits for the sticker's image to load.
        waitFor(() -> ((android.widget.ImageView) sticker).getDrawable() != null);

        drag(sticker, 40, 30);
        // The sticker's translation follows the drag exactly, within 0.1 pixel.
        assertEquals(40, sticker.getTranslationX(), 0.1);
        assertEquals(30, sticker.getTranslationY(), 0.1);
        // A touch that doesn't move stays the text's own, a drag moves the text.
        drag(text, 0, 0);
        assertEquals(0, text.getTranslationX(), 0.1);
        drag(text, -50, 0);
        assertEquals(-50, text.getTranslationX(), 0.1);

        // The guideline gives every sticker and the text a foreground frame; a second click takes
        // them off.
        click(R.id.navigation_guideline);
        assertNotNull(sticker.getForeground());
        assertNotNull(text.getForeground());
        click(R.id.navigation_guideline);
        assertNull(sticker.getForeground());
        // The frames go with the tool.
        click(R.id.navigation_guideline);
        click(R.id.navigation_done);
        assertNull(sticker.getForeground());
        assertNull(text.getForeground());
    }

    @Test
    public void withoutAPictureDoneAndTheShareToolDoNothing() {
        // A path in the cache directory that nothing here creates, so the editor shows its
        // download-error toast.
        String missing = new File(app.getCacheDir(), "missing.png").getPath();
        editor = Robolectric.buildActivity(GPUImageActivity.class, new Intent(app, GPUImageActivity.class).putExtra("KEY_DATA_RESULT", missing)).setup().get();
        waitFor(() -> app.getString(R.string.toast_download_error).equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.navigation_done);
        click(R.drawable.ic_navigation_share);
        Dialog progress = latestDialog();
        // Either no progress dialog or one that isn't showing: the share tool started no save.
        assertTrue(progress == null || !progress.isShowing());
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void lockedStickerPackOpensOnlyWithARewardAndItsStickersStayOutOfRecents() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_sticker);
        // Pages are created by the pager later, so this polls until a page with a visible
        // lock_view exists.
        waitFor(() -> lockedPage(toolContent().findViewById(R.id.view_pager)) != null);
        View leaves = lockedPage(toolContent().findViewById(R.id.view_pager));
        leaves.findViewById(R.id.btn_unlock).performClick();
        // With no reward ready, the watch button leaves the not-ready message and the pack stays
        // locked.
        latestDialog().findViewById(R.id.btn_watch).performClick();
        idle();
        assertEquals(app.getString(R.string.dialog_message_ad_not_ready),
                ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, leaves.findViewById(R.id.lock_view).getVisibility());

        int recents = StickerRepository.getInstance(app).getRecentStickers().size();
        // Static flag on the ad shadow; with it set the next watch grants the reward and unlocks
        // the pack.
        ShadowAdActivity.rewardReady = true;
        leaves.findViewById(R.id.btn_unlock).performClick();
        latestDialog().findViewById(R.id.btn_watch).performClick();
        idle();
        assertEquals(View.GONE, leaves.findViewById(R.id.lock_view).getVisibility());
        clickRow(list(leaves), 0);
        // The unlocked pack's first sticker joins the overlay's one existing view.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.layout_overlay)).getChildCount());
        // The recents count is unchanged: stickers from the locked pack are not recorded.
        assertEquals(recents, StickerRepository.getInstance(app).getRecentStickers().size());
    }

    private static View lockedPage(ViewGroup pager) {
        // A null pager ends the loop at once and returns null, which the waitFor above treats as
        // not ready yet.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View lock = pager.getChildAt(i).findViewById(R.id.lock_view);
            if (lock != null && lock.getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedPictureReachesTheShareScreenTheAlbumAndTheEditorAgain() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_share);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("KEY_FILE_PATH"));
        // Saved as a JPEG in a folder named MyTextOnPhoto, since there was no oval crop.
        assertEquals("MyTextOnPhoto", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, bitmap.getWidth());
        // Counts pixels on row 120 with red and blue both above 200, which white text passes; more
        // than 10 means text was drawn across that row.
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            white += Color.red(bitmap.getPixel(x, 120)) > 200 && Color.blue(bitmap.getPixel(x, 120)) > 200 ? 1 : 0;
        }
        assertTrue("the text is drawn on the picture", white > 10);

        // The share screen must accept the save's intent without finishing.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertFalse(shareActivity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView grid = list(album.findViewById(R.id.content_view));
        clickRow(grid, 0);
        Intent photo = shadowOf(album).getNextStartedActivity();
        // Row 0 of the album is the file just saved, first in the KEY_DATA_RESULT list.
        assertEquals(saved.getPath(), photo.getStringArrayListExtra("KEY_DATA_RESULT").get(0));
        MyPhotoActivity photoActivity = Robolectric.buildActivity(MyPhotoActivity.class, photo).setup().get();
        // Its buttons work once its pages have loaded, off the main thread.
        waitFor(() -> photoActivity.getSupportActionBar().getTitle().length() > 0);
        photoActivity.findViewById(R.id.btn_edit).performClick();
        // The photo screen's edit button starts the editor again on the saved 320-pixel picture.
        open(shadowOf(photoActivity).getNextStartedActivity());
        assertEquals(320, picture().getWidth());
        // Reopened this way, the text starts as the app's name.
        assertEquals(app.getString(R.string.app_name), text.getText().toString());
    }

    @Test
    public void backAndCloseLeaveTheToolThenTheEditorAndTheShareScreensHomeEndsIt() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_sticker);
        // Back leaves the sticker tool: the toolbar shows again, no tool content remains and the
        // editor stays open.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
        assertEquals(0, toolContent().getChildCount());
        assertFalse(editor.isFinishing());

        Intent share = save();
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shareActivity.onBackPressed();
        assertTrue(shareActivity.isFinishing());
        // Back on the share screen finishes it with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shareActivity).getResultCode());

        shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(shareActivity).clickMenuItem(R.id.menu_action_home);
        assertEquals(Activity.RESULT_OK, shadowOf(shareActivity).getResultCode());
        // Passing the home result back to the editor finishes the editor too.
        shadowOf(editor).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());

        open(BACKGROUND);
        // With no tool open, close ends the editor.
        click(R.id.navigation_close);
        assertTrue(editor.isFinishing());
    }
}

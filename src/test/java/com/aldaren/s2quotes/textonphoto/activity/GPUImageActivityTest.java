package com.aldaren.s2quotes.textonphoto.activity;

import static com.aldaren.s2quotes.textonphoto.widget.text.TextHost.clickRow;
import static com.aldaren.s2quotes.textonphoto.widget.text.TextHost.findList;
import static com.aldaren.s2quotes.textonphoto.widget.text.TextHost.idle;
import static com.aldaren.s2quotes.textonphoto.widget.text.TextHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldaren.s2quotes.textonphoto.ContentServer;
import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.gpuimage.GPUImageView;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorBoldStyleSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import unnamed.FilterEffect;
import unnamed.LutFilter;

@RunWith(RobolectricTestRunner.class)
public class GPUImageActivityTest {
    private static final String BACKGROUND = "http://127.0.0.1:8731/backgrounds/2/bg_0.png";
    private final Application app = RuntimeEnvironment.getApplication();
    private GPUImageActivity editor;
    private GPUImageView gpuImageView;
    private StrokedTextView text;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Opens the editor as its callers do and waits for the picture. */
    private void open(Intent intent) throws InterruptedException {
        editor = Robolectric.buildActivity(GPUImageActivity.class, intent).setup().get();
        gpuImageView = editor.findViewById(R.id.gpu_image_view);
        text = editor.findViewById(R.id.text_view);
        waitFor(() -> gpuImageView.getGPUImage() != null && picture() != null);
    }

    private void open(String path) throws InterruptedException {
        open(new Intent(app, GPUImageActivity.class).putExtra("KEY_TEXT", "Hello").putExtra("KEY_DATA_RESULT", path));
    }

    private Bitmap picture() {
        try {
            return gpuImageView.getBitmapForFilters();
        } catch (RuntimeException noPictureYet) {
            return null;
        }
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Clicks a text tool by its place in the text tools, the last row of the open tool. */
    private void textTool(int position) {
        clickRow(findList(toolContent().getChildAt(toolContent().getChildCount() - 1)), position);
    }

    private ViewGroup toolContent() {
        return editor.findViewById(R.id.parent_tab_view);
    }

    /** The first loaded list of a tool, once it has rows. */
    private RecyclerView list(View root) throws InterruptedException {
        waitFor(() -> findList(root) != null && findList(root).getAdapter().getItemCount() > 0);
        return findList(root);
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static File writePicture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        idle();
    }

    /** Saves with done and returns the share screen's intent. */
    private Intent save() throws InterruptedException {
        click(R.id.navigation_done);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    @Test
    public void categoryOpensTheEditorWithItsQuoteOnItsBackground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_create_status).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().getListView() != null);
        latestAlert().getListView().performItemClick(null, 1, 1);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        open(shadowOf(menu).getNextStartedActivity());
        assertEquals("Life is what happens while you are making other plans.", text.getText().toString());
        assertTrue(picture().sameAs(decode(new File(ContentServer.ROOT, "backgrounds/2/bg_0.png"))));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
    }

    @Test
    public void backgroundToolReplacesThePicture() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_background);
        assertEquals("Background", ((android.widget.TextView) editor.findViewById(R.id.navigation_title)).getText().toString());
        clickRow(list(toolContent()), 2);
        Bitmap expected = decode(new File(ContentServer.ROOT, "backgrounds/1/bg_2.png"));
        waitFor(() -> expected.sameAs(picture()));
    }

    @Test
    public void photoToolChangesCropsFlipsAndRotatesAndKeepsAnOvalCrop() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_edit);
        click(R.drawable.ic_image_black_24dp);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = writePicture(new File(app.getCacheDir(), "photo.png"), 40, 20);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_DATA_RESULT", photo.getPath()));
        waitFor(() -> picture().getWidth() == 40);
        assertEquals(Color.RED, picture().getPixel(0, 0));

        click(R.drawable.ic_flip_horizontal_24dp);
        waitFor(() -> picture().getPixel(0, 0) == Color.BLUE);
        click(R.drawable.ic_rotate_right_black_24dp);
        waitFor(() -> picture().getWidth() == 20);
        assertEquals(Color.BLUE, picture().getPixel(10, 0));
        assertEquals(Color.RED, picture().getPixel(10, 39));
        click(R.drawable.ic_flip_vertical_24dp);
        waitFor(() -> picture().getPixel(10, 0) == Color.RED);
        click(R.drawable.ic_rotate_left_black_24dp);
        waitFor(() -> picture().getWidth() == 40);
        assertEquals(Color.RED, picture().getPixel(0, 10));
        assertEquals(Color.BLUE, picture().getPixel(39, 10));

        click(R.drawable.ic_crop_black_24dp);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(40, decode(new File(crop.intent.getStringExtra("KEY_DATA_RESULT"))).getWidth());
        File oval = writePicture(new File(app.getCacheDir(), "croped.png"), 30, 30);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_DATA_RESULT", oval.getPath()).putExtra("KEY_CROP_TYPE", true));
        waitFor(() -> picture().getWidth() == 30);
        // An oval crop keeps its transparent corners: the picture is saved as PNG.
        click(R.id.navigation_close);
        assertTrue(save().getStringExtra("KEY_FILE_PATH").endsWith(".png"));
    }

    @Test
    public void textIsWrittenChangedToAQuoteAndStyledByEveryTextTool() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_text);
        textTool(0);
        AlertDialog dialog = latestAlert();
        findEditText(dialog.getWindow().getDecorView()).setText("My words");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("My words", text.getText().toString());

        textTool(0);
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        waitFor(() -> latestAlert() != null && latestAlert().getListView() != null);
        latestAlert().getListView().performItemClick(null, 2, 2);
        waitFor(() -> latestAlert() != null && findList(latestAlert().getWindow().getDecorView()) != null);
        clickRow(findList(latestAlert().getWindow().getDecorView()), 1);
        assertEquals("Friends are the family we choose.", text.getText().toString());

        textTool(1);
        toolContent().findViewById(R.id.tool_style_bold).performClick();
        assertTrue(text.hasSpanStyle((Spannable) text.getText(), 0, text.length(), CursorBoldStyleSpan.class));
        assertTrue(editor.findViewById(R.drawable.ic_image_text_edit_format).isSelected());

        textTool(3);
        clickRow(list(toolContent().getChildAt(0)), 2);
        int color = text.getCurrentTextColor();
        assertNotEquals(Color.WHITE, color);
        textTool(4);
        assertTrue(text.getStrokeWidth() > 0);
        textTool(5);
        assertNotEquals(0, Color.alpha(text.getShadowColor()));
        textTool(6);
        clickRow(list(toolContent().getChildAt(0)), 3);
        assertNotEquals(0, Color.alpha(text.getBgrColor()));
        textTool(8);
        clickRow(list(toolContent().getChildAt(0)), 1);
        assertNotNull(text.getPaint().getShader());
        textTool(7);
        clickRow(list(toolContent().getChildAt(0)), 2);
        assertEquals(0xff333333, text.getCurrentTextColor());
        textTool(2);
        Typeface typeface = text.getTypeface();
        clickRow(list(toolContent().getChildAt(0)), 1);
        assertNotSame(typeface, text.getTypeface());

        // Done closes the open text tool first, then the text tools.
        click(R.id.navigation_done);
        assertEquals(1, toolContent().getChildCount());
        assertFalse(editor.findViewById(R.drawable.ic_image_text_edit_font).isSelected());
        click(R.id.navigation_done);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachKindOfFilterAppliesWithTheSeekBarAndDoneBakesIt() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_filters);
        SeekBar seekBar = editor.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        TabLayout tabs = (TabLayout) ((ViewGroup) toolContent().getChildAt(0)).getChildAt(0);
        ViewGroup basic = (ViewGroup) ((ViewGroup) toolContent().getChildAt(0)).getChildAt(1);
        list(basic);
        seekBar.setProgress(80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 80, true);
        assertTrue(gpuImageView.getFilter() instanceof GPUImageFilterGroup);

        tabs.getTabAt(2).select();
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        clickRow(list(((ViewGroup) toolContent().getChildAt(0)).getChildAt(3)), 1);
        waitFor(() -> gpuImageView.getFilter() instanceof LutFilter);

        tabs.getTabAt(1).select();
        RecyclerView effects = list(((ViewGroup) toolContent().getChildAt(0)).getChildAt(2));
        clickRow(effects, 2);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        clickRow(effects, 1);
        FilterEffect sepia = (FilterEffect) ((unnamed.BaseListAdapter) effects.getAdapter()).getItem(1);
        assertSame(sepia.getFilter(), gpuImageView.getFilter());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        click(R.id.navigation_done);
        waitFor(() -> editor.findViewById(R.id.navigation_tool).getVisibility() == View.VISIBLE);
        assertTrue(gpuImageView.getFilter() instanceof FilterEffect);

        // Close drops a filter that was not applied.
        click(R.drawable.ic_navigation_filters);
        ((TabLayout) ((ViewGroup) toolContent().getChildAt(0)).getChildAt(0)).getTabAt(1).select();
        clickRow(list(((ViewGroup) toolContent().getChildAt(0)).getChildAt(2)), 2);
        click(R.id.navigation_close);
        assertEquals(GPUImageFilter.class, gpuImageView.getFilter().getClass());
        assertEquals(View.GONE, seekBar.getVisibility());
    }

    @Test
    public void twoStickersArePlacedMovedAndFramedByTheGuideline() throws Exception {
        open(BACKGROUND);
        ViewGroup overlay = editor.findViewById(R.id.layout_overlay);
        click(R.drawable.ic_navigation_sticker);
        RecyclerView hearts = list(toolContent());
        clickRow(hearts, 0);
        clickRow(hearts, 1);
        assertEquals(3, overlay.getChildCount());
        View sticker = overlay.getChildAt(2);
        waitFor(() -> ((android.widget.ImageView) sticker).getDrawable() != null);

        drag(sticker, 40, 30);
        assertEquals(40, sticker.getTranslationX(), 0.1);
        assertEquals(30, sticker.getTranslationY(), 0.1);
        // A touch that doesn't move stays the text's own, a drag moves the text.
        drag(text, 0, 0);
        assertEquals(0, text.getTranslationX(), 0.1);
        drag(text, -50, 0);
        assertEquals(-50, text.getTranslationX(), 0.1);

        click(R.id.navigation_guideline);
        assertNotNull(sticker.getForeground());
        assertNotNull(text.getForeground());
        click(R.id.navigation_guideline);
        assertNull(sticker.getForeground());
    }

    @Test
    public void savedPictureReachesTheShareScreenTheAlbumAndTheEditorAgain() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_share);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("KEY_FILE_PATH"));
        assertEquals("MyTextOnPhoto", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap bitmap = decode(saved);
        assertEquals(320, bitmap.getWidth());
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            white += Color.red(bitmap.getPixel(x, 120)) > 200 && Color.blue(bitmap.getPixel(x, 120)) > 200 ? 1 : 0;
        }
        assertTrue("the text is drawn on the picture", white > 10);

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertFalse(shareActivity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView grid = list(album.findViewById(R.id.content_view));
        clickRow(grid, 0);
        Intent photo = shadowOf(album).getNextStartedActivity();
        assertEquals(saved.getPath(), photo.getStringArrayListExtra("KEY_DATA_RESULT").get(0));
        MyPhotoActivity photoActivity = Robolectric.buildActivity(MyPhotoActivity.class, photo).setup().get();
        photoActivity.findViewById(R.id.btn_edit).performClick();
        open(shadowOf(photoActivity).getNextStartedActivity());
        assertEquals(320, picture().getWidth());
        assertEquals(app.getString(R.string.app_name), text.getText().toString());
    }

    @Test
    public void backAndCloseLeaveTheToolThenTheEditorAndTheShareScreensHomeEndsIt() throws Exception {
        open(BACKGROUND);
        click(R.drawable.ic_navigation_sticker);
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_tool).getVisibility());
        assertEquals(0, toolContent().getChildCount());
        assertFalse(editor.isFinishing());

        Intent share = save();
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shareActivity.onBackPressed();
        assertTrue(shareActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shareActivity).getResultCode());

        shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(shareActivity).clickMenuItem(R.id.menu_action_home);
        assertEquals(Activity.RESULT_OK, shadowOf(shareActivity).getResultCode());
        shadowOf(editor).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());

        open(BACKGROUND);
        click(R.id.navigation_close);
        assertTrue(editor.isFinishing());
    }
}

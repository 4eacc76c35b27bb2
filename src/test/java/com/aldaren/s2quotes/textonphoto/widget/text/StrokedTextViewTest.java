/*
 * Tests the floating style menu that StrokedTextView shows over a selection of its text, "Hello
 * brave world". longPressAt selects the word at an offset and, on the first call only, stores the
 * menu's content view in the menu field. So each test must call it before click or tint. The tests
 * click menu buttons, pick colors through TextHost.pickColor and pick sizes in the size popup.
 * Then they read the spans over the range, where 6 to 11 is "brave". dragEndHandleTo finds the
 * selection's end handle among the window manager's windows and drags it sideways to stretch the
 * selection.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import static com.aldaren.s2quotes.textonphoto.TestHelper.clickRow;
import static com.aldaren.s2quotes.textonphoto.TestHelper.findList;
import static com.aldaren.s2quotes.textonphoto.TestHelper.idle;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.ImageViewCompat;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StrokedTextViewTest {
    private TextHost host;
    private Activity activity;
    private StrokedTextView text;
    /**
     * Null until the first long press, then kept for the rest of the test.
     */
    private View menu;

    @Rule
    public final TestHelper helper = new TestHelper();

    @Before
    public void setUp() {
        host = new TextHost();
        activity = host.activity;
        text = host.text;
    }

    /** Long-presses the text at a character, as the user selects a word. */
    private void longPressAt(int offset) {
        // A new style may have resized the text: it is laid out again first.
        idle();
        Layout layout = text.getLayout();
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() + 2;
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the long-press timeout makes the view fire its long press
        // before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        text.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The menu is read only once. Later popups, such as the size list, become the latest popup
        // window and would be returned instead.
        if (menu == null) {
            // The floating menu that the editor gave the text, shown over the selection.
            menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        }
    }

    /** Drags the end handle of the selection to a character. */
    private void dragEndHandleTo(int offset) {
        View endHandle = null;
        // This keeps the last window whose first child is a CursorHandle and uses it as the end
        // handle.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View content = ((ViewGroup) window).getChildAt(0);
            if (content.getClass().getSimpleName().equals("CursorHandle")) {
                endHandle = content;
            }
        }
        int[] handle = new int[2];
        endHandle.getLocationOnScreen(handle);
        int[] view = new int[2];
        text.getLocationOnScreen(view);
        // The target is in screen coordinates, 1 px left of the offset's edge. The y stays 2 px
        // below the handle's top, so the move is purely sideways.
        float x = view[0] + text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(offset) - 1;
        float y = handle[1] + 2;
        long now = SystemClock.uptimeMillis();
        endHandle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, handle[0] + 2, y, 0));
        // While a handle is being dragged, the menu must be hidden.
        assertFalse(menu.isShown());
        endHandle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        endHandle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        // Idling lets the updates the click posts run before the next assertion.
        idle();
    }

    private Spannable spannable() {
        return (Spannable) text.getText();
    }

    @Test
    public void longPressSelectsWordAndMenuStylesIt() {
        longPressAt(7);
        assertEquals("brave", text.getCursorSelection().getSelectedText().toString());
        assertTrue(menu.isShown());

        click(R.id.tool_style_bold);
        click(R.id.tool_style_italic);
        click(R.id.tool_style_underline);
        click(R.id.tool_style_strikethrough);
        assertTrue(text.hasSpanStyle(spannable(), 6, 11, CursorBoldStyleSpan.class));
        assertTrue(text.hasSpanStyle(spannable(), 6, 11, CursorItalicStyleSpan.class));
        assertTrue(text.hasSpanStyle(spannable(), 6, 11, CursorUnderlineSpan.class));
        assertTrue(text.hasSpanStyle(spannable(), 6, 11, CursorStrikethroughSpan.class));
        // "Hello " keeps none of the styles.
        assertFalse(text.hasSpanStyle(spannable(), 0, 6, CursorBoldStyleSpan.class));

        // The end handle drags the selection over the next word.
        dragEndHandleTo(text.length());
        // The menu shows again once the drag ends.
        assertEquals("brave world", text.getCursorSelection().getSelectedText().toString());
        assertTrue(menu.isShown());

        click(R.id.tool_close);
        assertFalse(menu.isShown());
    }

    private <T> T[] spans(int start, int end, Class<T> type) {
        return spannable().getSpans(start, end, type);
    }

    @Test
    public void menuColorsSizesFontsAndClearsSelection() throws Exception {
        longPressAt(7);
        click(R.id.tool_style_bold);
        click(R.id.tool_background_color);
        host.pickColor("FF0000FF");
        click(R.id.tool_text_color);
        host.pickColor("FF00FF00");
        // A text colour keeps the selection's other styles.
        assertTrue(text.hasSpanStyle(spannable(), 6, 11, CursorBoldStyleSpan.class));
        assertEquals(Color.GREEN, spans(6, 11, CursorTextColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.BLUE, spans(6, 11, CursorBackgroundColorSpan.class)[0].getBackgroundColor());
        assertEquals(Color.GREEN, ImageViewCompat.getImageTintList((ImageView) menu.findViewById(R.id.tool_text_color)).getDefaultColor());

        // The sizes pair with the ids by index: small 0.4, normal 1, medium 1.5, large 2. Picking
        // a size closes the menu, so each round selects the word again. The single span shows a
        // new size replaces the old one instead of stacking on it.
        float[] sizes = {0.4f, 1f, 1.5f, 2f};
        int[] ids = {R.id.cpv_font_small, R.id.cpv_font_normal, R.id.cpv_font_medium, R.id.cpv_font_large};
        for (int i = 0; i < ids.length; i++) {
            longPressAt(7);
            click(R.id.tool_font_size);
            TextView size = (TextView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(ids[i]);
            size.performClick();
            assertEquals(sizes[i], spans(6, 11, CursorRelativeSizeSpan.class)[0].getSizeChange(), 0f);
            assertEquals(1, spans(6, 11, CursorRelativeSizeSpan.class).length);
        }
        assertFalse(menu.isShown());

        longPressAt(7);
        click(R.id.tool_font_aa);
        final Dialog fonts = ShadowDialog.getLatestDialog();
        // The font list in the dialog loads asynchronously.
        waitFor(() -> findList(fonts.getWindow().getDecorView()) != null);
        // The rows: the default font, then the font of the assets.
        clickRow(findList(fonts.getWindow().getDecorView()), 1);
        assertFalse(fonts.isShowing());
        assertTrue(spans(6, 11, CursorTypefaceSpan.class)[0].getStyleInfo().typeface != null);
        // The font applies only to the selection, not to "Hello ".
        assertEquals(0, spans(0, 6, CursorTypefaceSpan.class).length);

        longPressAt(7);
        click(R.id.tool_style_bold);
        click(R.id.tool_clear);
        // Clear removes every StyleInfoSpan, not just the bold span added just before.
        assertEquals(0, spans(0, text.length(), StyleInfoSpan.class).length);
    }

    private int tint(int id) {
        // In these tests a red tint marks an active style and a black tint an inactive one.
        return ImageViewCompat.getImageTintList((ImageView) menu.findViewById(id)).getDefaultColor();
    }

    @Test
    public void boldTogglesOnFullSelectionAndSplitsAroundPartOne() {
        longPressAt(7);
        click(R.id.tool_style_bold);
        assertEquals(Color.RED, tint(R.id.tool_style_bold));
        click(R.id.tool_style_bold);
        assertEquals(Color.BLACK, tint(R.id.tool_style_bold));
        assertEquals(0, spans(0, text.length(), CursorBoldStyleSpan.class).length);

        // Bold over the whole text shows as active for the word too. Turning it off for 6 to 11
        // splits the span, leaving bold on both sides.
        text.setSpan(spannable(), 0, text.length(), text.boldStyle);
        longPressAt(7);
        assertEquals(Color.RED, tint(R.id.tool_style_bold));
        click(R.id.tool_style_bold);
        assertFalse(text.hasSpanStyle(spannable(), 6, 11, CursorBoldStyleSpan.class));
        assertTrue(text.hasSpanStyle(spannable(), 0, 6, CursorBoldStyleSpan.class));
        assertTrue(text.hasSpanStyle(spannable(), 11, text.length(), CursorBoldStyleSpan.class));
    }

    @Test
    public void mixedColorsAndSizesReadAsNone() {
        // "Hello" gets red and large, and "brave" gets green and small.
        longPressAt(1);
        click(R.id.tool_text_color);
        host.pickColor("FFFF0000");
        click(R.id.tool_font_size);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cpv_font_large).performClick();
        longPressAt(7);
        click(R.id.tool_text_color);
        host.pickColor("FF00FF00");
        assertEquals(Color.GREEN, tint(R.id.tool_text_color));
        click(R.id.tool_font_size);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cpv_font_small).performClick();

        longPressAt(1);
        dragEndHandleTo(text.length());
        // The selection now spans both words, which have different colors and sizes. So the color
        // icon falls back to black, and all four size labels share one color with none marked.
        assertEquals(text.getText().toString(), text.getCursorSelection().getSelectedText().toString());
        assertEquals(Color.BLACK, tint(R.id.tool_text_color));
        click(R.id.tool_font_size);
        View sizes = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int id : new int[]{R.id.cpv_font_small, R.id.cpv_font_normal, R.id.cpv_font_medium, R.id.cpv_font_large}) {
            assertEquals(0x8A000000, ((TextView) sizes.findViewById(id)).getCurrentTextColor());
        }
    }
}

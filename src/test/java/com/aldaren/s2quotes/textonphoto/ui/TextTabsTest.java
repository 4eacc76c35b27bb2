/*
 * Drives each text tool tab of the photo editor through its UI and checks what it does to the
 * shared StrokedTextView. Every test gets a fresh editor from TextHost in setUp. It opens a tab
 * with openTextTool by the tab's icon and then acts as a user would: it clicks views, taps seek
 * bars through drag, clicks list rows with clickRow and types colors through pickColor. The
 * assertions read the text view's getters and spans. For outline and background they also read the
 * pixels the view really draws, through pixels.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import static com.aldaren.s2quotes.textonphoto.TestHelper.clickRow;
import static com.aldaren.s2quotes.textonphoto.TestHelper.findList;
import static com.aldaren.s2quotes.textonphoto.TestHelper.idle;
import static com.aldaren.s2quotes.textonphoto.TestHelper.laidOut;
import static com.aldaren.s2quotes.textonphoto.TestHelper.tap;
import static com.aldaren.s2quotes.textonphoto.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.TestHelper;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorBoldStyleSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorItalicStyleSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorTypefaceSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;
import com.aldaren.s2quotes.textonphoto.widget.text.TextHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BaseListAdapter;
import unnamed.TypefaceItem;

@RunWith(RobolectricTestRunner.class)
public class TextTabsTest {
    private TextHost host;
    private StrokedTextView text;

    @Rule
    public final TestHelper helper = new TestHelper();

    @Before
    public void setUp() {
        // A new TextHost opens the editor again for each test, so a style set by one test never
        // carries into the next.
        host = new TextHost();
        text = host.text;
    }

    /** Drags a seek bar's thumb to a fraction of its track, as the user does. */
    private static void drag(SeekBar bar, float fraction) {
        // The tap lands at the given fraction of the track, measured between the paddings. For
        // example, a width of 200 with padding 10 on each side and fraction 0.5 gives 10 + 180 ×
        // 0.5 = 100. Fraction 0 hits the track's left end and 1 its right end.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        tap(bar, x, bar.getHeight() / 2f);
    }

    /** Counts the pixels of a color in what the text view draws. */
    private int pixels(int color) {
        // ARGB_8888 keeps colors exact, so the equality test below can match them. The view must
        // already be laid out, because a zero width or height makes createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact matches count, so anti-aliased edge pixels blended with other colors
                // are left out. A positive count shows the color is really drawn somewhere.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void formatToolStylesAlignsAndSizesTheWholeText() {
        FormatToolTabView tab = (FormatToolTabView) host.openTextTool(R.drawable.ic_image_text_edit_format);
        // Before any change, the size label reads 24.
        assertEquals("24", ((TextView) tab.findViewById(R.id.percent)).getText().toString());

        tab.findViewById(R.id.tool_style_bold).performClick();
        tab.findViewById(R.id.tool_style_italic).performClick();
        // The second italic click turns italic off again, so only bold is left over the whole
        // text. The bold icon's red tint marks it as active.
        tab.findViewById(R.id.tool_style_italic).performClick();
        Spannable spannable = (Spannable) text.getText();
        assertTrue(text.hasSpanStyle(spannable, 0, text.length(), CursorBoldStyleSpan.class));
        assertFalse(text.hasSpanStyle(spannable, 0, text.length(), CursorItalicStyleSpan.class));
        assertEquals(Color.RED, ImageViewCompat.getImageTintList((ImageView) tab.findViewById(R.id.tool_style_bold)).getDefaultColor());

        tab.findViewById(R.id.tool_alignment_center).performClick();
        assertEquals(Gravity.CENTER, text.getGravity());
        tab.findViewById(R.id.tool_alignment_right).performClick();
        // The mask keeps only the horizontal bits, because the gravity may also carry vertical
        // ones.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        drag((SeekBar) tab.findViewById(R.id.seek_bar), 1f);
        // The end of the track gives 100 sp, compared in pixels. At scaledDensity 1.5, for
        // example, the text size must be 150.
        assertEquals(100 * host.activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
    }

    @Test
    public void outlineToolSetsOutlineShadowAndTextColor() {
        OutlineTabView tab = (OutlineTabView) host.openTextTool(R.drawable.ic_image_text_edit_outline);
        RecyclerView swatches = findList(tab);
        SeekBar seekBar = (SeekBar) tab.findViewById(R.id.seek_bar);
        // The outline starts at width 2 with the bar at 10. At the far end of the track it reaches
        // 20.
        assertEquals(2f, text.getStrokeWidth(), 0f);
        assertEquals(10, seekBar.getProgress());
        // Swatch row 2 sets this outline color, and the pixel count below shows the outline is
        // drawn in it.
        clickRow(swatches, 2);
        assertEquals(0xffd11141, text.getStrokeColor());
        drag(seekBar, 1f);
        assertEquals(20f, text.getStrokeWidth(), 0f);
        assertTrue(pixels(0xffd11141) > 0);

        // The shadow tool uses the same tab class. Picking a swatch color keeps the radius at 2,
        // and dragging to the track's start sets it to 0.
        tab = (OutlineTabView) host.openTextTool(R.drawable.ic_image_text_edit_shadow);
        assertEquals(2f, text.getShadowRadius(), 0f);
        assertEquals(2f, text.getShadowDx(), 0f);
        clickRow(findList(tab), 3);
        assertEquals(0xff00b159, text.getShadowColor());
        assertEquals(2f, text.getShadowRadius(), 0f);
        drag((SeekBar) tab.findViewById(R.id.seek_bar), 0f);
        assertEquals(0f, text.getShadowRadius(), 0f);

        // The color tool uses the same tab class too. The picked color includes its alpha byte,
        // and the pick-color frame stays selected afterwards.
        tab = (OutlineTabView) host.openTextTool(R.drawable.ic_image_text_edit_color);
        tab.findViewById(R.id.frame_pick_color).performClick();
        host.pickColor("FF123456");
        assertEquals(0xFF123456, text.getCurrentTextColor());
        assertTrue(tab.findViewById(R.id.frame_pick_color).isSelected());
    }

    @Test
    public void borderToolSetsBackgroundColorTransparencyRadiusPaddingAndWidth() {
        TextBorderTabView tab = (TextBorderTabView) host.openTextTool(R.drawable.ic_image_text_edit_border);
        clickRow(findList(tab), 2);
        assertEquals(0xffd11141, text.getBgrColor());

        // Half the track gives an alpha of about 128, within 2 because the tap lands at a rounded
        // position. The full track gives 255.
        drag((SeekBar) tab.findViewById(R.id.transparency_seekbar), 0.5f);
        assertEquals(128, text.getBgrAlpha(), 2);
        drag((SeekBar) tab.findViewById(R.id.transparency_seekbar), 1f);
        assertEquals(255, text.getBgrAlpha());
        // After refresh, an alpha of 255 reads back as progress 100.
        tab.refresh();
        assertEquals(100, ((SeekBar) tab.findViewById(R.id.transparency_seekbar)).getProgress());
        drag((SeekBar) tab.findViewById(R.id.radius_seekbar), 1f);
        assertEquals(100, text.getBgrRadius());
        // A fifth of the padding track gives 20 on the left and at the bottom.
        drag((SeekBar) tab.findViewById(R.id.padding_seekbar), 0.2f);
        assertEquals(20, text.getPaddingLeft());
        assertEquals(20, text.getPaddingBottom());
        // The width is read before the width bar moves, so it can be compared afterwards. Near the
        // start of the track the view is as wide as the bar's progress and narrower than before.
        // At the end of the track it is back to that width.
        int origin = text.getOriginWidth();
        SeekBar width = (SeekBar) tab.findViewById(R.id.margin_seekbar);
        drag(width, 0.05f);
        assertEquals(width.getProgress(), text.getWidth());
        assertTrue(text.getWidth() < origin);
        drag(width, 1f);
        assertEquals(origin, text.getWidth());

        tab.findViewById(R.id.frame_pick_color).performClick();
        // This picker has no alpha slider: its hex field takes six digits.
        host.pickColor("00FF00");
        // The pixel count shows the background is drawn in the picked color, not just stored.
        assertEquals(Color.GREEN, text.getBgrColor());
        assertTrue(pixels(Color.GREEN) > 0);
    }

    @Test
    public void stylePresetSetsColorsOutlineAndShadow() {
        TextStyleTabView tab = (TextStyleTabView) host.openTextTool(R.drawable.ic_image_text_edit_style);
        // Preset row 1 sets the text color, outline and shadow in one click.
        clickRow(findList(tab), 1);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(0xff0000ff, text.getStrokeColor());
        assertEquals(2f, text.getStrokeWidth(), 0f);
        assertEquals(Color.BLACK, text.getShadowColor());
        assertEquals(3f, text.getShadowDx(), 0f);
        assertEmptiedListScrolls(tab, tab::clearStyles);
    }

    /** Emptied while shown, the list lays out and scrolls again with no rows. */
    private static void assertEmptiedListScrolls(View tab, Runnable clearStyles) {
        RecyclerView list = findList(tab);
        clearStyles.run();
        list.scrollBy(500, 0);
        idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void shaderFillsTextWithGradientAndDropsOutlineAndShadow() {
        TextShaderTabView tab = (TextShaderTabView) host.openTextTool(R.drawable.ic_image_text_edit_fx);
        // Outline and shadow are set first, so the test can check that the gradient row turns them
        // off.
        text.setStrokeWidth(5);
        text.setShadowLayer(2, 2, 2, Color.BLACK);
        clickRow(findList(tab), 1);
        // Row 1 puts a LinearGradient on the paint as the text fill.
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);
        assertEquals(0f, text.getStrokeWidth(), 0f);
        assertEquals(0f, text.getShadowRadius(), 0f);
        assertEmptiedListScrolls(tab, tab::clearStyles);
    }

    @Test
    public void typefaceToolListsFontsAndDownloadsThePacks() throws Exception {
        final TypefaceTabView tab = (TypefaceTabView) host.openTextTool(R.drawable.ic_image_text_edit_font);
        // The font list loads asynchronously and only appears later, hence the wait.
        waitFor(() -> findList(tab) != null);
        final RecyclerView list = findList(tab);
        // The default font, the font of the assets and the download row.
        assertEquals(3, list.getAdapter().getItemCount());
        // A row brings its own light background, under its dark text, on any panel.
        View row = laidOut(list).findViewHolderForAdapterPosition(1).itemView;
        int textColor = ((TextView) row.findViewById(R.id.text2)).getCurrentTextColor();
        // Luminance runs from 0 to 1, so a gap above 0.5 needs a clearly lighter background than
        // text.
        assertTrue(Color.luminance(((ColorDrawable) row.getBackground()).getColor()) - Color.luminance(textColor) > 0.5f);
        clickRow(list, 1);
        Typeface font = ((BaseListAdapter<TypefaceItem>) list.getAdapter()).getItem(1).getTypeface();
        assertEquals(font, text.getTypeface());
        // The font goes both to the view's typeface and into a CursorTypefaceSpan over the text.
        assertEquals(font, ((Spannable) text.getText()).getSpans(0, text.length(), CursorTypefaceSpan.class)[0].getStyleInfo().typeface);

        // Clicking row 2 adds a fourth row of view type 1003. Clicking that row turns its type
        // into 1001.
        clickRow(list, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getAdapter().getItemViewType(3) == 1003);
        clickRow(list, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getAdapter().getItemViewType(3) == 1001);

        // The next time, the downloaded packs come first, and nothing is left to download.
        final TypefaceTabView again = (TypefaceTabView) host.openTextTool(R.drawable.ic_image_text_edit_font);
        waitFor(() -> findList(again) != null);
        RecyclerView fonts = findList(again);
        assertEquals(4, fonts.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(1001, fonts.getAdapter().getItemViewType(i));
        }
    }
}

/*
 * Adds a floating styling toolbar to a selectable text view and applies bold, italic, underline,
 * strikethrough, colors, relative size and typeface as spans over the current selection. When the
 * cursor shows or moves, the menu popup is placed above the selection (or below it near the screen
 * top) and its icons are tinted to reflect the styles already on the selection. Each style goes
 * through a SpanFactory whose shared info field must be filled just before setSpan, which splits
 * existing spans around the selection and either toggles or replaces the inner part. setMenuView
 * must run before the cursor first shows, and an Activity must be known before the color picker
 * opens.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.ui.TypefaceTabView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Selectable text view with a floating menu for styling text
 */
public class FloatSelectableTextView extends SelectableTextView implements View.OnClickListener, SelectableTextView.OnCursorStateChangedListener, ColorPickerDialogListener {

    /**
     * Popup created empty in init; it only gets its content once setMenuView runs.
     */
    private PopupWindow menuWindow;
    private View        menuView;

    /**
     * Font size popup, inflated lazily on the first size click and then reused; the four size
     * labels stay null until then.
     */
    private PopupWindow fontSizeMenu;
    private View        fontSizeView;
    private TextView    smallSizeText, normalSizeText, mediumSizeText, largeSizeText;

    private ImageView boldButton, italicButton, underlineButton, strikethroughButton, backgroundColorButton, textColorButton;

    /**
     * Menu size in pixels, read from the measured menu view on the first onShowCursor and cached
     * while nonzero.
     */
    private int      menuWidth, menuHeight;
    private Context  context;
    private Activity activity;

    private DisplayMetrics displayMetrics;

    /**
     * Last position given to the main menu by positionMenu, used to place the font size popup
     * relative to it.
     */
    private int popupX, popupY;


    /**
     * Icon tints: red marks a toggle style present on the whole selection, black marks it absent
     * or partial.
     */
    private ColorStateList blackTint = ColorStateList.valueOf(Color.BLACK);
    private ColorStateList redTint   = ColorStateList.valueOf(Color.RED);

    public FloatSelectableTextView(Context context) {
        this(context, null);
    }

    public FloatSelectableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatSelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Only an Activity context can host the picker dialogs; other contexts leave activity null
        // until setActivity is called.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        displayMetrics = context.getResources().getDisplayMetrics();
        // The popup gets no content here, so setMenuView is required before onShowCursor, which
        // throws otherwise.
        menuWindow = new PopupWindow();
        setOnCursorStateChangedListener(this);
    }

    public void setMenuView(int layoutId) {
        // Inflated without a parent, so the root layout's own params are ignored and the popup
        // sizes it with WRAP_CONTENT.
        setMenuView(View.inflate(context, layoutId, null));
    }

    public void setMenuView(View view) {
        this.menuView = view;
        // Measuring with unspecified specs gives the natural size that onShowCursor later caches
        // in menuWidth and menuHeight.
        this.menuView.measure(0, 0);
        menuWindow.setContentView(menuView);
        menuWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setOutsideTouchable(false);
        menuWindow.setAnimationStyle(R.style.popup_window_animation);

        // These four buttons keep no field; the six buttons below are kept because
        // updateStyleButtons tints them.
        menuView.findViewById(R.id.tool_font_aa).setOnClickListener(this);
        menuView.findViewById(R.id.tool_font_size).setOnClickListener(this);
        menuView.findViewById(R.id.tool_clear).setOnClickListener(this);
        menuView.findViewById(R.id.tool_close).setOnClickListener(this);

        boldButton = menuView.findViewById(R.id.tool_style_bold);
        italicButton = menuView.findViewById(R.id.tool_style_italic);
        underlineButton = menuView.findViewById(R.id.tool_style_underline);
        strikethroughButton = menuView.findViewById(R.id.tool_style_strikethrough);
        backgroundColorButton = menuView.findViewById(R.id.tool_background_color);
        textColorButton = menuView.findViewById(R.id.tool_text_color);

        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikethroughButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the cursor held by the parent class once the view leaves its window.
        destroyCursor();
    }

    @Override public void onClick(View v) {

        // The selection may have been dragged backwards, so start and end are ordered with min and
        // max before any span call, which expects start below end.
        CursorSelection cursorSelection = getCursorSelection();
        Spannable spannable = cursorSelection.getSpannable();
        int start = Math.min(cursorSelection.getStart(), cursorSelection.getEnd());
        int end = Math.max(cursorSelection.getStart(), cursorSelection.getEnd());

        switch (v.getId()) {
            case R.id.tool_font_aa: {

                showTypefacePicker(cursorSelection.getSelectedText().toString());
                break;
            }
            case R.id.tool_font_size: {

                showFontSizeMenu(spannable, start, end);
                break;
            }
            case R.id.tool_clear: {

                // After clearing, the cursor is hidden and the selection dropped, so the final
                // updateStyleButtons sees the pre-clear indexes but the cleared spans.
                clearStyles(spannable, start, end);
                hideCursor();
                cursorSelection.clear();
                break;
            }
            case R.id.tool_style_bold: {

                // setSpan toggles here: if the whole selection is already bold the bold is
                // removed, otherwise it is applied across the selection.
                setSpan(spannable, start, end, boldStyle);
                break;
            }
            case R.id.tool_style_italic: {

                setSpan(spannable, start, end, italicStyle);
                break;
            }
            case R.id.tool_style_underline: {

                setSpan(spannable, start, end, underlineStyle);
                break;
            }
            case R.id.tool_style_strikethrough: {

                setSpan(spannable, start, end, strikethroughStyle);
                break;
            }
            case R.id.tool_background_color: {

                // The picker opens on the color currently tinted on the button, which
                // updateStyleButtons derives from the selection; without a tint it starts from
                // black.
                ColorStateList colorStateList = ImageViewCompat.getImageTintList(backgroundColorButton);
                int color = colorStateList != null ? colorStateList.getDefaultColor() : Color.BLACK;
                showColorPicker(DIALOG_BACKGROUND_COLOR, color);
                break;
            }
            case R.id.tool_text_color: {

                ColorStateList colorStateList = ImageViewCompat.getImageTintList(textColorButton);
                // Same as the background case, but the fallback start color is white.
                int color = colorStateList != null ? colorStateList.getDefaultColor() : Color.WHITE;
                showColorPicker(DIALOG_TEXT_COLOR, color);
                break;
            }

            // These ids belong to the labels in the font size popup, whose click listener is this
            // view, so size choices arrive here as well.
            case R.id.cpv_font_small:
            case R.id.cpv_font_normal:
            case R.id.cpv_font_medium:
            case R.id.cpv_font_large: {

                float size = 0;
                switch (v.getId()) {
                    case R.id.cpv_font_small:
                        size =
                                0.4f;
                        break;
                    case R.id.cpv_font_normal:
                        size = 1;
                        break;
                    case R.id.cpv_font_medium:
                        size = 1.5f;
                        break;
                    case R.id.cpv_font_large:
                        size = 2f;
                        break;
                }

                // A nonzero size is always set by the switch above; a non-positive value would
                // fall back to 1.
                size = size <= 0 ? 1 : size;
                size = size <= 0 ? 1.5f : size;
                size = size <= 0 ? 2 : size;
                // The factory's shared info carries the chosen size into setSpan, which uses it
                // only for the range that matches the whole selection.
                relativeSizeStyle.info.relativeSize = size;
                setSpan(spannable, start, end, relativeSizeStyle);
                hideCursor();
                cursorSelection.clear();
                dismissFontSizeMenu();
                break;
            }

            default: {
                // A click elsewhere first closes an open font size popup; only when none was open
                // is it passed on to the parent's handling.
                if (!dismissFontSizeMenu()) {
                    super.onClick(v);
                }
                break;
            }
        }

        // Runs after every branch so the icon tints follow the spans just changed.
        updateStyleButtons(this, start, end);
    }


    @Override public void onHideCursor(View view) {

        // Cursor hidden means the selection is gone, so both popups are closed together.
        if (menuWindow != null  && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }

        dismissFontSizeMenu();
    }

    @Override
    public void onShowCursor(View view, int[] startPoint, int[] endPoint) {

        if (menuWindow != null ) {
            // Without a menu view there is nothing to show or measure, so calling setMenuView
            // first is a hard precondition.
            if (menuView == null) {
                throw new NullPointerException("Method setMenuView(...) is not call");
            }

            // A zero width or height means not cached yet; after the first show these keep their
            // values even if the menu view is replaced.
            menuWidth = menuWidth == 0 ? menuView.getMeasuredWidth() : menuWidth;
            menuHeight = menuHeight == 0 ? menuView.getMeasuredHeight() : menuHeight;

            positionMenu(true, startPoint, endPoint);

            notifySelectionChanged();
        }
    }

    @Override
    public void onPositionChanged(View view, int[] cursorStartPoint, int[] cursorEndPoint) {

        // Moves the already shown menu and brings back its content hidden during a drag.
        positionMenu(false, cursorStartPoint, cursorEndPoint);

        notifySelectionChanged();
    }


    @Override
    public void onDragStarts(View view) {

        // The popup stays open but its content is hidden while a cursor handle is dragged;
        // positionMenu with show false makes it visible again.
        if (menuWindow != null && menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }


    @Override
    public void updateStyleButtons(View view, int start, int end) {

        CursorSelection cursorSelection = getCursorSelection();
        Spannable spannable = cursorSelection.getSpannable();

        // Each toggle style counts as present only if every character of the selection carries it.
        boolean isBold = hasSpanStyle(spannable, start, end, CursorBoldStyleSpan.class);
        boolean isItalic = hasSpanStyle(spannable, start, end, CursorItalicStyleSpan.class);
        boolean isUnderline = hasSpanStyle(spannable, start, end, CursorUnderlineSpan.class);
        boolean isStrikethrough = hasSpanStyle(spannable, start, end, CursorStrikethroughSpan.class);
        // A return of 0 means no single color covers the selection (none, mixed or unreadable).
        int spanBgColor = getSpanColor(spannable, start, end, CursorBackgroundColorSpan.class);
        int spanTextColor = getSpanColor(spannable, start, end, CursorTextColorSpan.class);

        // No uniform color shows as a black icon; pure white becomes light gray (243, 243, 243) so
        // the tint differs from white.
        if (spanBgColor == 0) {
            spanBgColor = Color.BLACK;
        } else if (spanBgColor == Color.WHITE) {
            spanBgColor = Color.rgb(243, 243, 243);
        }

        if (spanTextColor == 0) {
            spanTextColor = Color.BLACK;
        } else if (spanTextColor == Color.WHITE) {
            spanTextColor = Color.rgb(243, 243, 243);
        }

        ImageViewCompat.setImageTintList(boldButton, isBold ? redTint : blackTint);
        ImageViewCompat.setImageTintList(italicButton, isItalic ? redTint : blackTint);
        ImageViewCompat.setImageTintList(underlineButton, isUnderline ? redTint : blackTint);
        ImageViewCompat.setImageTintList(strikethroughButton, isStrikethrough ? redTint : blackTint);
        ImageViewCompat.setImageTintList(backgroundColorButton, ColorStateList.valueOf(spanBgColor));
        ImageViewCompat.setImageTintList(textColorButton, ColorStateList.valueOf(spanTextColor));

        // Update color for seleted font size
        if (fontSizeMenu != null && fontSizeMenu.isShowing()) {
            // Keeps the highlighted size in step while the size popup is open.
            updateFontSizeColors(spannable, start, end);
        }
    }

    public void showFontSizeMenu(Spannable spannable, int start, int end) {
        // Built only once; the labels route clicks to onClick through the cpv_font_* cases.
        if (fontSizeMenu == null) {
            fontSizeView = View.inflate(context, R.layout.layout_select_font_size, null);
            fontSizeView.measure(0, 0);

            smallSizeText = fontSizeView.findViewById(R.id.cpv_font_small);
            normalSizeText = fontSizeView.findViewById(R.id.cpv_font_normal);
            mediumSizeText = fontSizeView.findViewById(R.id.cpv_font_medium);
            largeSizeText = fontSizeView.findViewById(R.id.cpv_font_large);

            smallSizeText.setOnClickListener(this);
            normalSizeText.setOnClickListener(this);
            mediumSizeText.setOnClickListener(this);
            largeSizeText.setOnClickListener(this);

            fontSizeMenu = new PopupWindow(fontSizeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fontSizeMenu.setAnimationStyle(R.style.popup_window_animation);
        }

        // A second click on the size button while the popup is open closes it instead.
        if (!fontSizeMenu.isShowing()) {

            updateFontSizeColors(spannable, start, end);

            // Placed above the main menu, shifted right by half its own width; for example popupY
            // 50 and a 120 px popup give y -70.
            int x = popupX + fontSizeView.getMeasuredWidth() / 2;
            int y = popupY - fontSizeView.getMeasuredHeight();
            if (y <= 0) {
                // Too close to the top, so it moves below the main menu: with menuHeight 100, -70
                // + 100 + 120 = 150.
                y += menuHeight + fontSizeView.getMeasuredHeight();
            }
            fontSizeMenu.showAtLocation(this, Gravity.NO_GRAVITY, x, y);

        } else {
            dismissFontSizeMenu();
        }
    }

    private boolean dismissFontSizeMenu() {
        if (fontSizeMenu != null && fontSizeMenu.isShowing()) {
            fontSizeMenu.dismiss();
            return true;
        }
        return false;
    }

    private void updateFontSizeColors(Spannable spannable, int start, int end) {

        // The labels exist only after showFontSizeMenu inflated the popup; before that there is
        // nothing to color.
        if (smallSizeText == null
                || normalSizeText == null
                || mediumSizeText == null
                || largeSizeText == null) {
            return;
        }


        // Returns 0 when the selection has no single size, in which case all four labels stay in
        // the default color.
        float currentScale = getFontScale(spannable, start, end);

        // All labels are reset first so only the label matching the current scale ends up red.
        smallSizeText.setTextColor(0x8A000000);
        normalSizeText.setTextColor(0x8A000000);
        mediumSizeText.setTextColor(0x8A000000);
        largeSizeText.setTextColor(0x8A000000);
        // Exact float comparison works because sizes are stored from the same literals that
        // onClick assigns.
        if (currentScale == 0.4f) {
            smallSizeText.setTextColor(Color.RED);
        } else if (currentScale == 1) {
            normalSizeText.setTextColor(Color.RED);
        } else if (currentScale == 1.5f) {
            mediumSizeText.setTextColor(Color.RED);
        } else if (currentScale == 2) {
            largeSizeText.setTextColor(Color.RED);
        }
    }

    private void positionMenu(boolean show, int[] cursorStartPoint, int[] cursorEndPoint) {

        // A 30 dp gap converted to pixels; with density 2 this is 60 px.
        int padding = (int) (displayMetrics.density * 30);

        // Reference to cursor start position when show
        int cursorX = Math.min(cursorStartPoint[0], cursorEndPoint[0]);
        // The menu goes above the upper cursor end: cursor y 500, menuHeight 100, line height 40
        // gives 500 - 60 - 100 - 44 = 296.
        int cursorY = Math.min(cursorStartPoint[1], cursorEndPoint[1]) - padding - menuHeight - (int) (getLineHeight() * 1.1f);

        // Reference to cursor end position when scroll if exist
        int cursorScrollY = Math.max(cursorStartPoint[1], cursorEndPoint[1]) + (int) (getCursorHeight() * 1.1f);

        // Keeps the menu inside the screen width: screen 1080, menu 400 and cursorX 800 give x
        // 680; a negative x becomes 0.
        int x = (cursorX + menuWidth) > displayMetrics.widthPixels ? displayMetrics.widthPixels - menuWidth : cursorX;
        x = x < 0 ? 0 : x;

        // When there is no room above (negative y) the menu drops below the lower cursor end plus
        // 1.1 cursor heights; a y beyond the screen height moves it to mid screen.
        int y = cursorY >= 0 ? cursorY : cursorScrollY;
        y = cursorY > displayMetrics.heightPixels ? displayMetrics.heightPixels / 2 : y;

        if (show) {

            // Showing twice would fail on an open popup, so a repeat show call leaves it where it
            // is.
            if (!menuWindow.isShowing()) {
                menuWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            }
        } else if (menuView != null) {
            // Moving case: the popup is repositioned and the content hidden by onDragStarts is
            // made visible again.
            menuWindow.update(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuView.setVisibility(View.VISIBLE);
        }

        // Saved even on a move so the font size popup opens next to the menu's current spot.
        popupX = x;
        popupY = y;
    }


    private void notifySelectionChanged() {
        CursorSelection cursorSelection = getCursorSelection();
        // Indexes are ordered because the selection may run backwards.
        updateStyleButtons(this, Math.min(cursorSelection.getStart(), cursorSelection.getEnd()), Math.max(cursorSelection.getStart(), cursorSelection.getEnd()));
    }


    /**
     * Get font size scale from selection text point
     * @param spannable source text need check
     * @param selectionStartIndex selection start index
     * @param selectionEndIndex selection end index
     * @return font scale
     */
    private float getFontScale(Spannable spannable, int selectionStartIndex, int selectionEndIndex) {

        float scale = 0;
        List<Float> listScales = new ArrayList<>();

        // Check if there is no select text -> return font scale = 0 (cannot check)
        if (selectionStartIndex <= -1 || selectionStartIndex >= selectionEndIndex || spannable == null) {
            return scale;
        }

        // Each character is checked on its own; any character without a size span ends the scan
        // with 0.
        for (int i = selectionStartIndex; i < selectionEndIndex; i++) {

            CursorRelativeSizeSpan[] spans = spannable.getSpans(i, i + 1, CursorRelativeSizeSpan.class);

            if (spans == null || spans.length <= 0) {
                scale = 0;
                break;
            }

            for (CursorRelativeSizeSpan span : spans) {
                if (span instanceof StyleInfoSpan) {

                    SpanStyleInfo styleInfo = span.getStyleInfo();
                    if (styleInfo == null) {
                        continue;
                    }

                    // The first size seen becomes the candidate; a later, different size sets 0,
                    // and since the candidate is only assigned once, the result then stays 0.
                    // Example: sizes 1.5, 1.5, 2 give 0.
                    if (listScales.isEmpty()) {
                        scale = styleInfo.relativeSize;
                        listScales.add(styleInfo.relativeSize);
                    } else if (!listScales.contains(styleInfo.relativeSize)) {
                        scale = 0;
                        break;
                    }
                } else {
                    // A span of the size class that is not a StyleInfoSpan cannot report its
                    // value, so the selection counts as mixed.
                    scale = 0;
                    break;
                }
            }
        }

        return scale;
    }

    /**
     * Get color of the given span type in selection
     * @param selectionStartIndex selection start index
     * @param selectionEndIndex selection end index
     * @return color of text in select part
     */
    private int getSpanColor(Spannable spanText, int selectionStartIndex, int selectionEndIndex, Class<?> spanClazz) {

        int spanColor = 0;
        List<Integer> listColors = new ArrayList<>();

        // Check if there is no select text -> return color = 0 (cannot check)
        if (selectionStartIndex <= -1 || selectionStartIndex >= selectionEndIndex || spanText == null) {
            return spanColor;
        }

        for (int i = selectionStartIndex; i < selectionEndIndex; i++) {

            // Only spans of the given class are looked at, so background and text colors are read
            // separately.
            Object[] spans = spanText.getSpans(i, i + 1, spanClazz);

            if (spans == null || spans.length <= 0) {
                spanColor = 0;
                break;
            }

            for (Object span : spans) {
                if (span instanceof StyleInfoSpan) {

                    StyleInfoSpan spanInfo = (StyleInfoSpan) span;
                    SpanStyleInfo styleInfo = spanInfo.getStyleInfo();
                    if (styleInfo == null) {
                        continue;
                    }

                    // The first color seen is kept; a different one later makes the answer 0, as
                    // does any character lacking the span.
                    if (listColors.isEmpty()) {
                        spanColor = styleInfo.color;
                        listColors.add(styleInfo.color);
                    } else if (!listColors.contains(styleInfo.color)) {
                        spanColor = 0;
                        break;
                    }
                } else {
                    spanColor = 0;
                    break;
                }
            }
        }

        return spanColor;
    }

    /**
     * Check if style is exist in selection
     * @param spannable Text need check
     * @param selectionStartIndex index start select
     * @param selectionEndIndex index end select
     * @param clazz class of style type
     * @return TRUE if all selection has style, FALSE if not
     */
    public boolean hasSpanStyle(Spannable spannable, final int selectionStartIndex, final int selectionEndIndex, Class<? extends CharacterStyle> clazz) {

        // Check if there is no select text
        if (selectionStartIndex <= -1 || selectionStartIndex >= selectionEndIndex || spannable == null) {
            return false;
        }

        boolean isHasSpans = false;
        for (int i = selectionStartIndex; i < selectionEndIndex; i++) {

            // One character at a time, so one unstyled character anywhere makes the answer false
            // even when the rest is styled.
            CharacterStyle[] spans = spannable.getSpans(i, i + 1, clazz);

            int length = spans != null ? spans.length : 0;

            if (length == 0) {
                isHasSpans = false;
                break;
            } else {
                isHasSpans = true;
            }
        }

        return isHasSpans;
    }

    /**
     * Set style for selection (union, split if nessessary)
     * @param spanFactory creates the spans and stores style information
     */
    public void setSpan(Spannable spannable, final int selectionStartIndex, final int selectionEndIndex, SpanFactory spanFactory) {

        // Ranges must be collected before removal because removeSpans drops whole spans, including
        // parts outside the selection that the ranges re-create.
        List<SpanRange> spanRanges = getSpanRanges(spannable, selectionStartIndex, selectionEndIndex, spanFactory.getSpanClass());
        removeSpans(spannable, selectionStartIndex, selectionEndIndex, spanFactory.getSpanClass());

        for (SpanRange spanRange : spanRanges) {

            try {
                // Ranges are identified by start + end: the range whose sum equals the selection's
                // gets the factory's new info, others keep their old info. Selection 3..7 (sum 10)
                // inside a span 0..12 yields 0..3 (3), 3..7 (10) and 7..12 (19).
                if (spanRange.getIndexSum() == selectionStartIndex + selectionEndIndex) {
                    spannable.setSpan(spanFactory.createSpan(spanRange.getStart(), spanRange.getEnd(), spanFactory.info), spanRange.getStart(), spanRange.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    spannable.setSpan(spanFactory.createSpan(spanRange.getStart(), spanRange.getEnd(), spanRange.getStyleInfo()), spanRange.getStart(), spanRange.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

            } catch (Throwable error) {
                // If a span cannot be set, the four toggle styles fall back to styling the whole
                // paint, then the view is redrawn; other styles are skipped.
                TextPaint textPaint = getPaint();
                if (textPaint != null) {
                    boolean needInvalidate = false;
                    if (spanFactory == boldStyle) {
                        textPaint.setFakeBoldText(true);
                        needInvalidate = true;
                    } else if (spanFactory == italicStyle) {
                        textPaint.setTextSkewX(-0.25f);
                        needInvalidate = true;
                    } else if (spanFactory == underlineStyle) {
                        textPaint.setUnderlineText(true);
                        needInvalidate = true;
                    } else if (spanFactory == strikethroughStyle) {
                        textPaint.setStrikeThruText(true);
                        needInvalidate = true;
                    }
                    if (needInvalidate) {
                        invalidate();
                    }
                }
            }
        }
    }

    /**
     * Remove style in selection
     * @param selectionStartIndex selection start index
     * @param selectionEndIndex selection end index
     * @param clazz style type need remove
     */
    private void removeSpans(Spannable spannable, int selectionStartIndex, int selectionEndIndex, Class<? extends CharacterStyle> clazz) {

        // Check if there is no select text
        if (selectionStartIndex <= -1 || selectionStartIndex >= selectionEndIndex || spannable == null) {
            return;
        }

        // Returns every span of the class overlapping the range, even ones extending past it, and
        // each is removed whole.
        CharacterStyle[] spans = spannable.getSpans(selectionStartIndex, selectionEndIndex, clazz);

        if (spans != null && spans.length > 0) {
            for (CharacterStyle span : spans) {
                try {
                    // A failure on one span is only printed so the rest are still removed.
                    spannable.removeSpan(span);
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
    }

    private void clearStyles(final Spannable spannable, final int selectionStartIndex, final int selectionEndIndex) {

        // Each style type in allStyles is handled in turn with the same split, remove and
        // re-create steps as setSpan.
        for (SpanFactory spanFactory : allStyles) {

            List<SpanRange> spanRanges = getSpanRanges(spannable,
                    selectionStartIndex,
                    selectionEndIndex,
                    spanFactory.getSpanClass());

            List<CharacterStyle> reCreateSpans = new ArrayList<>();

            for (SpanRange range : spanRanges) {

                // The range with the selection's index sum is the inside part, so skipping it
                // leaves only the pieces before and after the selection.
                if (range.getIndexSum() == selectionStartIndex + selectionEndIndex) {
                    continue;
                }

                // Spans are built before removal so their style info is read while the old spans
                // still exist.
                reCreateSpans.add(spanFactory.createSpan(range.getStart(), range.getEnd(), range.getStyleInfo()));
            }

            removeSpans(spannable, selectionStartIndex, selectionEndIndex, spanFactory.getSpanClass());

            for (CharacterStyle characterStyle : reCreateSpans) {

                try {

                    StyleInfoSpan styleInfoSpan = (StyleInfoSpan) characterStyle;
                    // Each re-created span is placed at the bounds it was built with; failures are
                    // ignored so the remaining pieces still go back.
                    spannable.setSpan(characterStyle, styleInfoSpan.getStart(), styleInfoSpan.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                } catch (Throwable ignored) {
                }

            }
        }
    }

    /**
     * Get range that style is exist or not exist
     * @param clazz style need get
     * @return list of ranges with their style information
     */
    private List<SpanRange> getSpanRanges(Spannable spannable, final int selectionStartIndex, final int selectionEndIndex, Class<? extends CharacterStyle> clazz) {
        List<SpanRange> spanRanges = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();

        // Only existing spans of a selected text are split
        if (selectionStartIndex > -1 && selectionStartIndex < selectionEndIndex && spannable != null) {

            // Only spans that keep their own bounds and style info (StyleInfoSpan) are split;
            // others are passed over here.
            CharacterStyle[] spans = spannable.getSpans(selectionStartIndex, selectionEndIndex, clazz);

            for (CharacterStyle span : spans) {

                if (span instanceof StyleInfoSpan) {

                    StyleInfoSpan styleInfoSpan = (StyleInfoSpan) span;
                    int start = styleInfoSpan.getStart();
                    int end = styleInfoSpan.getEnd();
                    SpanStyleInfo styleInfo = styleInfoSpan.getStyleInfo();

                    // Span starts before the selection, so the piece before the selection keeps
                    // the old style.
                    if (selectionStartIndex > start) {
                        if (selectionEndIndex < end) {
                            // a-------b----------------------c---------------------d

                            addSpanRange(indexes, start, selectionStartIndex, styleInfo, spanRanges);
                            // The inside piece is left out only when a toggle style already covers
                            // the whole selection, which turns it off; value styles always keep it
                            // so setSpan can give it new info.
                            if (!isSpanApplicable(spannable, selectionStartIndex, selectionEndIndex, clazz)) {
                                addSpanRange(indexes, selectionStartIndex, selectionEndIndex, styleInfo, spanRanges);
                            }
                            // The span also runs past the selection, so the trailing piece keeps
                            // the old style.
                            addSpanRange(indexes, selectionEndIndex, end, styleInfo, spanRanges);

                        } else {
                            // a-------b----------------------d------------------------c

                            addSpanRange(indexes, start, selectionStartIndex, styleInfo, spanRanges);
                            if (!isSpanApplicable(spannable, selectionStartIndex, selectionEndIndex, clazz)) {
                                addSpanRange(indexes, selectionStartIndex, selectionEndIndex, styleInfo, spanRanges);
                            }
                        }
                    } else if (selectionStartIndex <= start) {

                        // Span starts inside or at the selection start, so no leading piece is
                        // needed.
                        if (selectionEndIndex < end) {
                            //b----------------------a-------------------------c---------------------d

                            if (!isSpanApplicable(spannable, selectionStartIndex, selectionEndIndex, clazz)) {
                                addSpanRange(indexes, selectionStartIndex, selectionEndIndex, styleInfo, spanRanges);
                            }
                            addSpanRange(indexes, selectionEndIndex, end, styleInfo, spanRanges);

                        } else {
                            //b----------------------a-------------------------d-----------------c
                            if (!isSpanApplicable(spannable, selectionStartIndex, selectionEndIndex, clazz)) {
                                addSpanRange(indexes, selectionStartIndex, selectionEndIndex, styleInfo, spanRanges);
                            }

                        }
                    }
                }
            }
        }

        // No existing span touched the selection: an unstyled selection gets one range with fresh
        // info, while a fully covered toggle style gets none, so it is removed.
        if (spanRanges.isEmpty() && !isSpanApplicable(spannable, selectionStartIndex, selectionEndIndex, clazz)) {
            addSpanRange(indexes, selectionStartIndex, selectionEndIndex, new SpanStyleInfo(), spanRanges);
        }

        // The sums only dedupe within this call.
        indexes.clear();

        return spanRanges;
    }

    private boolean isSpanApplicable(Spannable spannable, int selectionStartIndex, int selectionEndIndex, Class<? extends CharacterStyle> clazz) {
        // True only for toggle styles that already cover the whole selection; colors, size and
        // typeface are never treated as applicable so they are always replaced.
        return hasSpanStyle(spannable, selectionStartIndex, selectionEndIndex, clazz)
                && clazz != CursorBackgroundColorSpan.class
                && clazz != CursorTextColorSpan.class
                && clazz != CursorRelativeSizeSpan.class
                && clazz != CursorTypefaceSpan.class;
    }

    private void addSpanRange(List<Integer> indexes, int start, int end, SpanStyleInfo styleInfo, List<SpanRange> spanRanges) {
        // Ranges are deduped by start + end, so the same piece found through several overlapping
        // spans is added once.
        if (!indexes.contains(start + end)) {
            spanRanges.add(new SpanRange(start, end, styleInfo));
            indexes.add(start + end);
        }
    }

    /**
     * SpanStyleInfo holder for set Span.
     * <br>Implement to set all style information for Span before SetSpan() to Spanable.
     */
    public abstract class SpanFactory {

        /**
         * The span class drives getSpans and removeSpans, so each factory only touches its own
         * style.
         */
        abstract Class<? extends CharacterStyle> getSpanClass();

        abstract CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo);

        /**
         * One mutable info per factory, shared by all callers; the color, size and typeface paths
         * write it right before setSpan, which reads it for the selection range.
         */
        private SpanStyleInfo info = new SpanStyleInfo();

    }


    /**
     * The four toggle factories ignore styleInfo, since their spans carry only bounds.
     */
    public final SpanFactory boldStyle = new SpanFactory() {

        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorBoldStyleSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorBoldStyleSpan(start, end);
        }
    };

    public final SpanFactory italicStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorItalicStyleSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorItalicStyleSpan(start, end);
        }
    };

    public final SpanFactory underlineStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorUnderlineSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorUnderlineSpan(start, end);
        }
    };

    public final SpanFactory strikethroughStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorStrikethroughSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorStrikethroughSpan(start, end);
        }
    };
    public final SpanFactory backgroundColorStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorBackgroundColorSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            // Takes the color from the given info, which is the factory info for the selection and
            // the old span's info for pieces outside it.
            return new CursorBackgroundColorSpan(start, end, styleInfo.color);
        }
    };
    public final SpanFactory textColorStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorTextColorSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorTextColorSpan(start, end, styleInfo.color);
        }
    };

    public final SpanFactory relativeSizeStyle = new SpanFactory() {
        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorRelativeSizeSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorRelativeSizeSpan(start, end, styleInfo.relativeSize);
        }
    };

    public final SpanFactory typefaceStyle = new SpanFactory() {

        @Override
        Class<? extends CharacterStyle> getSpanClass() {
            return CursorTypefaceSpan.class;
        }

        @Override
        CharacterStyle createSpan(int start, int end, SpanStyleInfo styleInfo) {
            return new CursorTypefaceSpan(start, end, styleInfo.typeface);
        }
    };

    /**
     * Field initializers run in order, so this list must stay below the factory fields or it would
     * hold nulls.
     */
    private final List<SpanFactory> allStyles = Arrays.asList(boldStyle,
            italicStyle,
            underlineStyle,
            strikethroughStyle,
            backgroundColorStyle,
            textColorStyle,
            relativeSizeStyle,
            typefaceStyle);

    public void setActivity(Activity activity) {
        // Does not overwrite an activity already taken from the constructor's context.
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    /**
     * Dialog ids tell onColorSelected which picker returned the color.
     */
    private final int DIALOG_BACKGROUND_COLOR = 2001;
    private final int DIALOG_TEXT_COLOR       = 2002;

    @Override public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {

        // Selection bounds are read again when the dialog answers and ordered as in onClick.
        CursorSelection cursorSelection = getCursorSelection();
        Spannable spannable = cursorSelection.getSpannable();
        int start = Math.min(cursorSelection.getStart(), cursorSelection.getEnd());
        int end = Math.max(cursorSelection.getStart(), cursorSelection.getEnd());

        if (dialogId == DIALOG_BACKGROUND_COLOR) {

            // The background color is applied even when fully transparent; such a color then drops
            // the selection.
            backgroundColorStyle.info.color = color;
            setSpan(spannable, start, end, backgroundColorStyle);


            // Color is support transparent
            if (Color.alpha(color) == 0) {
                cursorSelection.clear();
            }

        } else if (dialogId == DIALOG_TEXT_COLOR) {

            // Color is not support transparent
            if (Color.alpha(color) != 0) {
                // A fully transparent text color is ignored, but the selection is dropped either
                // way.
                textColorStyle.info.color = color;
                setSpan(spannable, start, end, textColorStyle);
            }

            cursorSelection.clear();
        }

        // Uses the indexes read before the selection was cleared, so icons reflect the text just
        // styled.
        updateStyleButtons(this, start, end);
    }

    private void showColorPicker(int dialogId, int currentColor) {

        // Unlike showTypefacePicker, which returns silently, a missing activity here is an error.
        if (activity == null || activity.getFragmentManager() == null) {
            throw new NullPointerException("Please init setActivity(...) before use this method");
        }

        ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(currentColor)
                .setShowAlphaSlider(true)
                .setColorShape(ColorShape.SQUARE)
                .setDialogTitle(R.string.cpv_default)
                .create();

        colorPicker.setColorPickerDialogListener(this);
        // The picker is a framework fragment dialog, so it needs the activity's framework
        // FragmentManager, not a support one.
        colorPicker.show(activity.getFragmentManager(), ColorPickerDialog.class.getSimpleName());
    }


    /**
     * Show menu to select font type for current selection text
     *
     */
    public void showTypefacePicker(String currentWord) {

        // Without an activity the click on the font button does nothing.
        if (activity == null || activity.getFragmentManager() == null) {
            return;
        }

        TypefaceTabView pickerTabView = new TypefaceTabView(activity, currentWord);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.cpv_select_font)
                .setView(pickerTabView)
                .create();

        // On pick, the dialog is closed and the typeface is applied to the selection as read at
        // that moment; any failure is swallowed.
        pickerTabView.setOnItemClick(new TypefaceTabView.OnFontSelectedListener() {
            @Override
            public void onFontSelected(Typeface typeface) {

                try {

                    dialog.dismiss();
                    CursorSelection cursorSelection = getCursorSelection();
                    Spannable spannable = cursorSelection.getSpannable();
                    int start = Math.min(cursorSelection.getStart(), cursorSelection.getEnd());
                    int end = Math.max(cursorSelection.getStart(), cursorSelection.getEnd());

                    typefaceStyle.info.typeface = typeface;
                    setSpan(spannable, start, end, typefaceStyle);
                    hideCursor();
                    cursorSelection.clear();
                } catch (Throwable ignored) {
                }
            }
        });

        // Loading is started before the dialog shows; the tab view is created with the selected
        // text.
        pickerTabView.startLoading();

        dialog.show();

    }

    /**
     * Set font for all text in edittext
     * @param typeface font want apply
     */
    public void setCustomTypeface(Typeface typeface) {

        // The base typeface changes even if the span step below fails or the text is not
        // Spannable.
        setTypeface(typeface);

        CharSequence text = getText();
        if (text instanceof Spannable) {
            try {
                Spannable spannable = (Spannable) text;
                typefaceStyle.info.typeface = typeface;
                // A span over the full text also replaces any typeface spans set earlier through
                // the picker.
                setSpan(spannable, 0, text.length(), typefaceStyle);
            } catch (Throwable ignored) {
            }
        }
    }
}

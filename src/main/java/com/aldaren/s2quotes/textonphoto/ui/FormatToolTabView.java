/*
 * Builds a formatting panel for a StrokedTextView. Inflating the layout wires four style toggles,
 * three alignment buttons and a size seek bar to this view as their single listener.
 * setupStrokedTextView must run before any click or seek event, because every handler writes
 * through the stored text view. Style buttons go through setSpan, which flips a per-style flag,
 * applies the matching span factory across the whole text and repaints all four tints.
 * refreshStyleState re-derives those flags from the spans already in the text.
 */
package com.aldaren.s2quotes.textonphoto.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.ImageViewCompat;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaren.s2quotes.textonphoto.R;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorBoldStyleSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorItalicStyleSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorStrikethroughSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.CursorUnderlineSpan;
import com.aldaren.s2quotes.textonphoto.widget.text.FloatSelectableTextView;
import com.aldaren.s2quotes.textonphoto.widget.text.StrokedTextView;

import unnamed.ResourceUtils;

public class FormatToolTabView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;
    private ImageView strikethroughButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private TextView percentText;
    private SeekBar seekBar;

    private StrokedTextView strokedTextView;

    /**
     * These mirror which styles are on across the whole text. setSpan flips them and
     * refreshStyleState recomputes them, and each one drives its button's tint.
     */
    private boolean boldEnabled;
    private boolean italicEnabled;
    private boolean underlineEnabled;
    private boolean strikethroughEnabled;

    /**
     * normalTint marks an inactive button and selectedTint marks the active style or alignment.
     */
    private ColorStateList normalTint = ColorStateList.valueOf(Color.WHITE);
    private ColorStateList selectedTint = ColorStateList.valueOf(Color.RED);

    /**
     * Called from both constructor chains. The inflate attaches the layout to this view, so the
     * findViewById lookups below resolve against it and must come after it.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_font_style, this);

        boldButton = findViewById(R.id.tool_style_bold);
        italicButton = findViewById(R.id.tool_style_italic);
        underlineButton = findViewById(R.id.tool_style_underline);
        strikethroughButton = findViewById(R.id.tool_style_strikethrough);

        alignLeftButton = findViewById(R.id.tool_alignment_left);
        alignCenterButton = findViewById(R.id.tool_alignment_center);
        alignRightButton = findViewById(R.id.tool_alignment_right);

        seekBar = findViewById(R.id.seek_bar);
        percentText = findViewById(R.id.percent);

        boldButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikethroughButton.setOnClickListener(this);

        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Drops the child view references but keeps the stored text view. Call it only once no more
     * clicks or seek events are expected, since every handler reads these fields.
     */
    public void releaseViews() {
        boldButton = null;
        italicButton = null;
        underlineButton = null;
        strikethroughButton = null;

        alignLeftButton = null;
        alignCenterButton = null;
        alignRightButton = null;

        seekBar = null;
        percentText = null;
    }

    /**
     * Binds the text view and syncs the seek bar and label to its current size in sp, truncated to
     * an int; for example, 48 px at a scaledDensity of 3 gives 16. Null is rejected up front so
     * later handlers can dereference the field.
     */
    public void setupStrokedTextView(StrokedTextView textView) {
        if (textView == null) {
            throw new NullPointerException("StrokedTextView must be not null");
        }

        int textSize = (int) toSp(textView.getTextSize());
        strokedTextView = textView;
        // This programmatic setProgress reaches onProgressChanged with fromUser false, so nothing
        // is applied there; the label is set by hand on the next line instead.
        seekBar.setProgress(textSize);
        percentText.setText(String.valueOf(textSize));
    }

    public FormatToolTabView(Context context) {
        this(context, null);
    }

    public FormatToolTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormatToolTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FormatToolTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Dividing by scaledDensity, which includes the user's font scale, gives the same sp units
     * that TextView.setTextSize(float) takes in onProgressChanged.
     */
    private float toSp(float px) {
        float scaledDensity = ResourceUtils.getResources(getContext()).getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    public void onClick(View view) {
        // Alignment ids are handled inline, and each one tints exactly one of the three alignment
        // buttons as selected. Every other id, including the four style buttons, falls through to
        // setSpan.
        switch (view.getId()) {
            case R.id.tool_alignment_left:
                strokedTextView.setGravity(Gravity.START);
                ImageViewCompat.setImageTintList(alignLeftButton, selectedTint);
                ImageViewCompat.setImageTintList(alignCenterButton, normalTint);
                ImageViewCompat.setImageTintList(alignRightButton, normalTint);
                break;
            case R.id.tool_alignment_center:
                strokedTextView.setGravity(Gravity.CENTER);
                ImageViewCompat.setImageTintList(alignLeftButton, normalTint);
                ImageViewCompat.setImageTintList(alignCenterButton, selectedTint);
                ImageViewCompat.setImageTintList(alignRightButton, normalTint);
                break;
            case R.id.tool_alignment_right:
                strokedTextView.setGravity(Gravity.END);
                ImageViewCompat.setImageTintList(alignLeftButton, normalTint);
                ImageViewCompat.setImageTintList(alignCenterButton, normalTint);
                ImageViewCompat.setImageTintList(alignRightButton, selectedTint);
                break;
            default:
                setSpan(view.getId());
                break;
        }
    }

    /**
     * Rebuilds the four style flags by asking the text view whether each cursor span class is
     * present over the full range 0..length, then repaints the tints. Text that isn't Spannable
     * leaves flags and tints unchanged. Any Throwable, such as one from a null text view before
     * setup, is swallowed, so the panel simply stays as it was.
     */
    public void refreshStyleState() {
        try {
            CharSequence text = strokedTextView.getText();
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                int first = 0;
                int last = spannable.length();

                boldEnabled = strokedTextView.hasSpanStyle(spannable, first, last, CursorBoldStyleSpan.class);
                italicEnabled = strokedTextView.hasSpanStyle(spannable, first, last, CursorItalicStyleSpan.class);
                underlineEnabled = strokedTextView.hasSpanStyle(spannable, first, last, CursorUnderlineSpan.class);
                strikethroughEnabled = strokedTextView.hasSpanStyle(spannable, first, last, CursorStrikethroughSpan.class);

                ImageViewCompat.setImageTintList(boldButton, boldEnabled ? selectedTint : normalTint);
                ImageViewCompat.setImageTintList(italicButton, italicEnabled ? selectedTint : normalTint);
                ImageViewCompat.setImageTintList(underlineButton, underlineEnabled ? selectedTint : normalTint);
                ImageViewCompat.setImageTintList(strikethroughButton, strikethroughEnabled ? selectedTint : normalTint);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The flag is flipped before the span is applied, so the tint shows the new state. An id
     * outside the four styles leaves spanFactory null and only repaints. Non-Spannable text also
     * skips the toggle, but the tints are still redrawn from the unchanged flags.
     */
    private void setSpan(int buttonId) {
        CharSequence text = strokedTextView.getText();
        if (text instanceof Spannable) {
            FloatSelectableTextView.SpanFactory spanFactory = null;

            switch (buttonId) {
                case R.id.tool_style_bold:
                    spanFactory = strokedTextView.boldStyle;
                    boldEnabled = !boldEnabled;
                    break;
                case R.id.tool_style_italic:
                    spanFactory = strokedTextView.italicStyle;
                    italicEnabled = !italicEnabled;
                    break;
                case R.id.tool_style_underline:
                    spanFactory = strokedTextView.underlineStyle;
                    underlineEnabled = !underlineEnabled;
                    break;
                case R.id.tool_style_strikethrough:
                    spanFactory = strokedTextView.strikethroughStyle;
                    strikethroughEnabled = !strikethroughEnabled;
                    break;
            }

            if (spanFactory != null) {
                // Always covers the whole text from 0 to its length, not a selection.
                strokedTextView.setSpan((Spannable) text, 0, text.length(), spanFactory);
            }
        }

        ImageViewCompat.setImageTintList(boldButton, boldEnabled ? selectedTint : normalTint);
        ImageViewCompat.setImageTintList(italicButton, italicEnabled ? selectedTint : normalTint);
        ImageViewCompat.setImageTintList(underlineButton, underlineEnabled ? selectedTint : normalTint);
        ImageViewCompat.setImageTintList(strikethroughButton, strikethroughEnabled ? selectedTint : normalTint);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            percentText.setText(String.valueOf(progress));
            strokedTextView.setTextSize(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

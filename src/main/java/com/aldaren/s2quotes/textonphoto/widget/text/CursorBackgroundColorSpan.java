/*
 * Paints a background colour and, through StyleInfoSpan, exposes the offsets it was built with and
 * that colour in its SpanStyleInfo.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.text.style.BackgroundColorSpan;

/**
 * The background color over the range it was created for.
 */
public class CursorBackgroundColorSpan extends BackgroundColorSpan implements StyleInfoSpan {
    /**
     * Fixed at construction, so these can differ from where the span actually sits after the text
     * is edited.
     */
    private final int start;
    private final int end;
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorBackgroundColorSpan(int start, int end, int color) {
        super(color);
        this.start = start;
        this.end = end;
        styleInfo.color = color;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    @Override
    public SpanStyleInfo getStyleInfo() {
        return styleInfo;
    }
}

/*
 * Underlines the text and reports, through StyleInfoSpan, the offsets it was built with.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.text.style.UnderlineSpan;

/**
 * The underline style over the range it was created for.
 */
public class CursorUnderlineSpan extends UnderlineSpan implements StyleInfoSpan {
    private final int start;
    private final int end;
    /**
     * Holds only default values, because an underline needs no colour, size or typeface.
     */
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorUnderlineSpan(int start, int end) {
        this.start = start;
        this.end = end;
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

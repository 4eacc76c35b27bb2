/*
 * Draws a line through the text and reports, through StyleInfoSpan, the offsets it was built with.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.text.style.StrikethroughSpan;

/**
 * The strikethrough style over the range it was created for.
 */
public class CursorStrikethroughSpan extends StrikethroughSpan implements StyleInfoSpan {
    private final int start;
    private final int end;
    /**
     * Left at default values, since a strikethrough has no colour, size or typeface of its own.
     */
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorStrikethroughSpan(int start, int end) {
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

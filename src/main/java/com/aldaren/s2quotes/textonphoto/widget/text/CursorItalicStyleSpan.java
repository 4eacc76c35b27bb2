/*
 * Applies italic through StyleSpan and reports, through StyleInfoSpan, the offsets it was built
 * with.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * The italic style over the range it was created for.
 */
public class CursorItalicStyleSpan extends StyleSpan implements StyleInfoSpan {
    private final int start;
    private final int end;
    /**
     * Stays at default values, because italic needs no colour, size or typeface.
     */
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorItalicStyleSpan(int start, int end) {
        super(Typeface.ITALIC);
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

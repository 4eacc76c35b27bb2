/*
 * Multiplies the text size by the given factor and copies that factor into its SpanStyleInfo for
 * later reading. For example, 1.5 turns a 20px size into 30px.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.text.style.RelativeSizeSpan;

/**
 * The text size, relative to the view's, over the range it was created for.
 */
public class CursorRelativeSizeSpan extends RelativeSizeSpan implements StyleInfoSpan {
    /**
     * These stored offsets are fixed at construction and do not follow edits to the text.
     */
    private final int start;
    private final int end;
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorRelativeSizeSpan(int start, int end, float relativeSize) {
        super(relativeSize);
        this.start = start;
        this.end = end;
        styleInfo.relativeSize = relativeSize;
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

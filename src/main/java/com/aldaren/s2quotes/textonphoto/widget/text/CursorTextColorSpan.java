/*
 * Sets the text colour for normal drawing, records that colour in its SpanStyleInfo, and reports
 * the offsets it was built with.
 */
package com.aldaren.s2quotes.textonphoto.widget.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * The text color over the range it was created for. The outline pass of StrokedTextView keeps its
 * own color.
 */
public class CursorTextColorSpan extends ForegroundColorSpan implements StyleInfoSpan {
    private final int start;
    private final int end;
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorTextColorSpan(int start, int end, int color) {
        super(color);
        this.start = start;
        this.end = end;
        styleInfo.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // drawStroke switches the shared paint to STROKE and to the outline colour before drawing
        // the layout. Skipping the span in that pass keeps the outline colour, and the later FILL
        // pass takes this colour.
        if (paint.getStyle() != Paint.Style.STROKE) {
            super.updateDrawState(paint);
        }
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

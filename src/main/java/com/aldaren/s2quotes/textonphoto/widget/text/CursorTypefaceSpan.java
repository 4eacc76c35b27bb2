package com.aldaren.s2quotes.textonphoto.widget.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The typeface over the range it was created for; null is the default typeface. The bold or
 * italic style that the text already has is kept.
 */
public class CursorTypefaceSpan extends MetricAffectingSpan implements StyleInfoSpan {
    private final int start;
    private final int end;
    private final SpanStyleInfo styleInfo = new SpanStyleInfo();

    public CursorTypefaceSpan(int start, int end, Typeface typeface) {
        this.start = start;
        this.end = end;
        styleInfo.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        Typeface old = paint.getTypeface();
        paint.setTypeface(Typeface.create(styleInfo.typeface, old != null ? old.getStyle() : Typeface.NORMAL));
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

package com.aldaren.s2quotes.textonphoto.widget.text;

/**
 * A range of text with the style values that a span over it is to get.
 */
public class SpanRange {
    private int start;
    private int end;
    private SpanStyleInfo styleInfo;

    public SpanRange(int start, int end, SpanStyleInfo styleInfo) {
        this.start = start;
        this.end = end;
        this.styleInfo = styleInfo;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getIndexSum() {
        return start + end;
    }

    public SpanStyleInfo getStyleInfo() {
        return styleInfo;
    }
}
